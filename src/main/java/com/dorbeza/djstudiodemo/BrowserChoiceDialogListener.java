/*
 * Handles a choice made in a dialog about one file path. Index 0 returns the path to the launching
 * activity as extra "data" with RESULT_OK and closes the browser. Indexes 1 and 2 both add the
 * path to the playlist, and any other index does nothing.
 */
package com.dorbeza.djstudiodemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class BrowserChoiceDialogListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    private final String sourcePath;

    BrowserChoiceDialogListener(BrowserActivity activity, String sourcePath) {
        this.activity = activity;
        this.sourcePath = sourcePath;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            Intent res = new Intent(); 
            res.putExtra("data", sourcePath);
            // The result is set before finish() so that it is delivered when the activity closes.
            activity.setResult(Activity.RESULT_OK, res);
            activity.finish();
            break;
        case 1:
        case 2:
            activity.addToPlaylist(sourcePath);
            break;
        }
    }
}
