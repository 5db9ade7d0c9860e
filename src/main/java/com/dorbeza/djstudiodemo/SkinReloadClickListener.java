/*
 * On click, calls the skin activity's showPreview with false and no skin item.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;

final class SkinReloadClickListener implements View.OnClickListener {
    final SkinActivity activity;
    
    SkinReloadClickListener(SkinActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.showPreview(false, null);
    }
}
