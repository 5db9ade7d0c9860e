/*
 * On a dialog button click, reads the text field and asks the browser to filter its list by that
 * text as a title. The same thing happens whichever button index arrives.
 */
package com.dorbeza.djstudiodemo;

import android.content.DialogInterface;
import android.widget.EditText;

final class UrlInputDialogListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    private final EditText searchField;

    UrlInputDialogListener(BrowserActivity activity, EditText searchField) {
        this.activity = activity;
        this.searchField = searchField;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so it holds whatever was typed when the button was
        // pressed.
        String words = searchField.getText().toString();
        activity.filterByTitle(words);
    }
}
