/*
 * Dialog button listener whose click does nothing, so the button only closes the dialog the way
 * dialog buttons already do.
 */
package com.dorbeza.djstudiodemo;

import android.content.DialogInterface;

final class IgnoreDialogListener implements DialogInterface.OnClickListener {
    TwinTurnTableActivity activity;

    IgnoreDialogListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
