package com.dorbeza.djstudiodemo;

import android.content.DialogInterface;
import android.widget.EditText;

final class UrlInputDialogListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    private final EditText urlField;

    UrlInputDialogListener(BrowserActivity activity, EditText urlField) {
        this.activity = activity;
        this.urlField = urlField;
    }

    /**
     * Passes the typed text to the title filter; empty text is passed on unchanged.
     */
    public final void onClick(DialogInterface dialog, int which) {
        String words = urlField.getText().toString();
        activity.filterByTitle(words);
    }
}
