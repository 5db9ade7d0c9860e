/*
 * Dialog button listener whose click does nothing, so a press has only the dialog's own effect.
 */
package com.dorbeza.djstudiodemo;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;

    NoOpDialogClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {}
}
