/*
 * Shows the option side panel and wires up its controls. It attaches the radio group listener,
 * restores the last checked option (or the first one) and binds the close button. Checking a radio
 * fires OptionGroupCheckListener, which posts OptionSwitchRunnable to show the matching panel.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class OptionPanelOpenListener implements View.OnClickListener {
    TwinTurnTableActivity activity;

    OptionPanelOpenListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        activity.optionLayout1.setVisibility(View.VISIBLE);

        final RadioGroup radioGroup = (RadioGroup) activity.optionLayout1.findViewById(R.id.layout_rg_1);
        final FrameLayout optionsContainer = (FrameLayout) activity.optionLayout1.findViewById(R.id.layout_options_container);

        // The listener is attached before any button is checked, so the setChecked call below can
        // fire it and show the matching panel.
        radioGroup.setOnCheckedChangeListener(new OptionGroupCheckListener(OptionPanelOpenListener.this, optionsContainer));
        // A positive id means an option was picked before. Zero or less falls back to the group's
        // first child, which is cast to RadioButton.
        if (activity.checkedOptionId1 > 0) {
            RadioButton newRadio = (RadioButton) radioGroup.findViewById(activity.checkedOptionId1);
            newRadio.setChecked(true);
        } else {
            RadioButton newRadio = (RadioButton) radioGroup.getChildAt(0);
            newRadio.setChecked(true);
        }

        ImageButton closeBtn = (ImageButton) activity.optionLayout1.findViewById(R.id.side_right_option_btn);
        // A new close listener is attached on every opening and replaces the previous one.
        closeBtn.setOnClickListener(new OptionPanelCloseListener(this));
    }
}
