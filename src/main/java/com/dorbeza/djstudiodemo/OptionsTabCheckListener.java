/*
 * Records which tab of the options radio group was checked, then posts the panel swap to the
 * activity's handler as a separate queued task instead of doing it inside the check callback.
 */
package com.dorbeza.djstudiodemo;

import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class OptionsTabCheckListener implements RadioGroup.OnCheckedChangeListener {
    final OptionsPanelOpenListener parent;
    private final FrameLayout container;
    
    OptionsTabCheckListener(OptionsPanelOpenListener parent, FrameLayout container) {
        this.parent = parent;
        this.container = container;
    }
    
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stored right away so that OptionsPanelOpenListener re-checks this tab the next time the
        // panel opens.
        parent.activity.checkedOptionId2 = checkedId;
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        // The RadioButton is looked up now and handed to the task, which maps its id to a panel.
        parent.activity.handler.post(new OptionsTabSwitcher(this, container, radioButton));
    }
}
