/*
 * Shows the activity's optionLayout2 panel and wires it on every open. It sets a tab listener on
 * the panel's radio group, checks the tab that was chosen last (or the first tab), and sets the
 * close button to hide the panel again. The tab listener must be in place before the check,
 * because a change of checked tab is what makes the matching sub-panel appear.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class OptionsPanelOpenListener implements View.OnClickListener {
    final TwinTurnTableActivity activity;
    
    OptionsPanelOpenListener(TwinTurnTableActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.optionLayout2.setVisibility(View.VISIBLE);
        RadioGroup radioGroup2 = (RadioGroup) activity.optionLayout2.findViewById(R.id.layout_rg_2);
        FrameLayout optionsContainer = (FrameLayout) activity.optionLayout2.findViewById(R.id.layout_options_container);
        // Set before the setChecked calls below, so that when they change the group's selection
        // the new listener runs and shows the matching panel. A new listener replaces the old one
        // on each open.
        radioGroup2.setOnCheckedChangeListener(new OptionsTabCheckListener(this, optionsContainer));
        // checkedOptionId2 holds the view id stored by OptionsTabCheckListener; zero or less means
        // no tab chosen yet.
        if (activity.checkedOptionId2 > 0) {
            RadioButton radioButton = (RadioButton) radioGroup2.findViewById(activity.checkedOptionId2);
            radioButton.setChecked(true);
        } else {
            // When no tab has been stored, the group's first child is checked. This cast requires
            // that child to be a RadioButton.
            RadioButton radioButton = (RadioButton) radioGroup2.getChildAt(0);
            radioButton.setChecked(true);
        }
        ImageButton optionCloseBtn = (ImageButton) activity.optionLayout2.findViewById(R.id.side_left_option_btn);
        // A new close listener is attached on each open, replacing the previous one.
        optionCloseBtn.setOnClickListener(new OptionsPanelCloseListener(this));
    }
}
