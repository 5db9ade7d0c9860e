/*
 * Hides the activity's optionLayout2 with GONE, so it also stops taking layout space. It reaches
 * the activity through the OptionsPanelOpenListener that created it.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;

final class OptionsPanelCloseListener implements View.OnClickListener {
    final OptionsPanelOpenListener parent;
    
    OptionsPanelCloseListener(OptionsPanelOpenListener parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onClick(View v) {
        parent.activity.optionLayout2.setVisibility(View.GONE);
    }
}
