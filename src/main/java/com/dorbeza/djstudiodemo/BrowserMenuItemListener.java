/*
 * Handles popup-menu items for one path with the same actions as BrowserChoiceDialogListener. The
 * play item returns the path as extra "data" with RESULT_OK and finishes the browser, while both
 * add items add the path to the playlist.
 */
package com.dorbeza.djstudiodemo;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

final class BrowserMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final BrowserActivity activity;
    private final String sourcePath;

    BrowserMenuItemListener(BrowserActivity activity, String sourcePath) {
        this.activity = activity;
        this.sourcePath = sourcePath;
    }

    public final boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.menu_play:
            Intent res = new Intent(); 
            res.putExtra("data", sourcePath);
            activity.setResult(Activity.RESULT_OK, res);
            activity.finish();
            break;
        case R.id.menu_add_dir_pl:
        case R.id.menu_add_pl:
            activity.addToPlaylist(sourcePath);
            break;
        default:
            // Returning false for any other id tells PopupMenu that this click was not handled, so
            // other handling can still run.
            result = false;
            break;
        }
        return result;
    }
}
