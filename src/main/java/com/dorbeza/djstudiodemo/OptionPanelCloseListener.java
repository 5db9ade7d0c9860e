/*
 * Hides the option side panel with GONE, which also frees its layout space. The remembered
 * selection stays in the activity for the next opening.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;

final class OptionPanelCloseListener implements View.OnClickListener {
    OptionPanelOpenListener owner;

    OptionPanelCloseListener(OptionPanelOpenListener owner) {
        this.owner = owner;
    }

    @Override
    final public void onClick(View v) {
        owner.activity.optionLayout1.setVisibility(View.GONE);
    }
}
