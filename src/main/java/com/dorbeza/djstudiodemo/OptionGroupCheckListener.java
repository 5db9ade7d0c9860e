/*
 * Stores the newly checked radio id in checkedOptionId1 so the option panel can reselect it when
 * reopened. It then posts an OptionSwitchRunnable on the activity's handler to swap the visible
 * panel inside the container.
 */
package com.dorbeza.djstudiodemo;

import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class OptionGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final FrameLayout layout;
    OptionPanelOpenListener owner;

    OptionGroupCheckListener(OptionPanelOpenListener owner, FrameLayout optionsContainer) {
        this.owner = owner;
        this.layout = optionsContainer;
    }

    @Override
    final public void onCheckedChanged(RadioGroup group, int checkedId) {
        owner.activity.checkedOptionId1 = checkedId;

        RadioButton checkedBtn = (RadioButton) group.findViewById(checkedId);

        // Posting defers the panel swap to a later pass of the handler's message queue instead of
        // running it inside the check callback.
        owner.activity.handler.post(new OptionSwitchRunnable(this, layout, checkedBtn));
    }
}
