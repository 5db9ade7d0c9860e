/*
 * Forwards the search text to BrowserActivity.filterByTitle on every change and on submit, so the
 * list filters as the user types. Returning true tells SearchView that the listener handled the
 * event and skips its default action.
 */
package com.dorbeza.djstudiodemo;

import android.annotation.SuppressLint;
import android.widget.SearchView;

final class BrowserSearchListener implements SearchView.OnQueryTextListener {
    BrowserActivity activity;

    BrowserSearchListener(BrowserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    final public boolean onQueryTextChange(String newText) {
        activity.filterByTitle(newText);
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    final public boolean onQueryTextSubmit(String query) {
        activity.filterByTitle(query);
        return true;
    }
}
