/*
 * Handles long presses in ExplorerFragment's list by finding the pressed row's file path and
 * passing it, with the row view and position, to BrowserActivity.showFileActions.
 */
package com.dorbeza.djstudio.fragments;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.dorbeza.djstudio.adapter.FileListAdapter;
import com.dorbeza.djstudio.adapter.LibraryCursorAdapter;
import com.dorbeza.djstudio.model.FileEntry;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudiodemo.BrowserActivity;

final class ExplorerLongClickListener implements AdapterView.OnItemLongClickListener {
	final ExplorerFragment fragment;

	ExplorerLongClickListener(ExplorerFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
		Track t;
		// For cursor rows the path comes only from the DATA column, and it stays null when that
		// column is absent.
		if (fragment.getListView().getAdapter() instanceof LibraryCursorAdapter) {
			Cursor c = ((android.support.v4.widget.CursorAdapter) fragment.getListView().getAdapter()).getCursor();
			c.moveToPosition(position);
			t = new Track();
			if (c.getColumnIndex(MediaStore.Audio.Media.DATA) >= 0) {
				t.path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
			}
			((BrowserActivity) fragment.getActivity()).showFileActions(v, position, t.path);
		} else if (fragment.getListView().getAdapter() instanceof FileListAdapter) {
			FileEntry e = (FileEntry) ((android.widget.ArrayAdapter<?>) fragment.getListView().getAdapter()).getItem(position);
			t = new Track();
			t.path = e.path;
			((BrowserActivity) fragment.getActivity()).showFileActions(v, position, t.path);
		}
		// Returning false tells the AdapterView that the long press was not consumed.
		return false;
	}
}
