/*
 * Handles taps in a list that shows either MediaStore library rows through LibraryCursorAdapter or
 * file entries through FileListAdapter. A tap on a library row builds a Track from the cursor,
 * lets BrowserActivity narrow or switch the listing, and then shows that Track in the detail pane.
 * A tap on a file entry either opens it or reads its tags and shows it. onViewCreated sets up
 * scrolling and installs ExplorerLongClickListener for long presses.
 */
package com.dorbeza.djstudio.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.dorbeza.djstudio.adapter.FileListAdapter;
import com.dorbeza.djstudio.adapter.LibraryCursorAdapter;
import com.dorbeza.djstudio.model.FileEntry;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudio.utils.TimeFormatter;
import com.dorbeza.djstudiodemo.BrowserActivity;

import java.io.File;

public class ExplorerFragment extends ListFragment {

	public ExplorerFragment() {
		super();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		if (l != null) {
			// The kind of library list is told apart by the name of cursor column 1: artist, album
			// or name. Any other name is treated as a song row.
			if (l.getAdapter() instanceof LibraryCursorAdapter) {
				Track t = new Track();
				Cursor dataCursor = ((CursorAdapter) l.getAdapter())
						.getCursor();
				// The cursor must be moved to the tapped row first, because every later get reads
				// from the current position.
				dataCursor.moveToPosition(position);

				if ("artist".equals(dataCursor.getColumnName(1))) {
					t.type = 2;
					t.id = dataCursor.getInt(dataCursor.getColumnIndex("_id"));
					t.name = dataCursor.getString(dataCursor
							.getColumnIndex("artist"));
					// The album line holds a count label: for example, 3 from number_of_albums
					// gives "3 album(s)", which DetailFragment shows for type 2.
					t.album = dataCursor.getString(dataCursor
							.getColumnIndex("number_of_albums"))
							+ " album(s)";
					((BrowserActivity) getActivity()).filterBySelection(
							MediaStore.Audio.Media.ARTIST, t.name);
				} else if ("album".equals(dataCursor.getColumnName(1))) {
					t.type = 1;
					t.id = dataCursor.getInt(dataCursor.getColumnIndex("_id"));
					t.name = dataCursor.getString(dataCursor
							.getColumnIndex("album"));
					t.artist = dataCursor.getString(dataCursor
							.getColumnIndex("artist"));
					t.album = dataCursor.getString(dataCursor
							.getColumnIndex("numsongs"))
							+ " song(s)";
					((BrowserActivity) getActivity()).filterBySelection(
							MediaStore.Audio.Media.ALBUM, t.name);
				} else if ("name".equals(dataCursor.getColumnName(1))) {
					// A name column leads to showGenre with the row id, and only name and id are
					// filled in.
					t.type = 7;
					t.id = dataCursor.getLong(dataCursor.getColumnIndex("_id"));
					t.name = dataCursor.getString(dataCursor.getColumnIndex("name"));
					((BrowserActivity) getActivity()).showGenre(t.id);
				} else {
					// Type 4 makes DetailFragment use its song layout and load album art from
					// albumId.
					t.type = 4;
					t.id = dataCursor.getInt(dataCursor.getColumnIndex("_id"));
					t.title = dataCursor.getString(dataCursor
							.getColumnIndex("title"));
					t.artist = dataCursor.getString(dataCursor
							.getColumnIndex("artist"));
					t.album = dataCursor.getString(dataCursor
							.getColumnIndex("album"));
					// When the DATA column is absent, getColumnIndex returns -1 and path stays unset.
					if (dataCursor.getColumnIndex(MediaStore.Audio.Media.DATA) >= 0) {
						t.path = dataCursor.getString(dataCursor
								.getColumnIndex(MediaStore.Audio.Media.DATA));
					}
				}
				((BrowserActivity) getActivity()).showDetail(t);
			} else if (l.getAdapter() instanceof FileListAdapter) {
				FileEntry e = (FileEntry) l.getAdapter().getItem(position);
				if (e.type == 3
						|| e.type == 0
						|| e.type == 6) {
					((BrowserActivity) getActivity()).openEntry(e);
				} else {
					// Other entry types are read from the file itself, and the type is forced to 4
					// so the detail pane shows them as songs.
					Track t = TimeFormatter.readTrack(getActivity()
							.getApplicationContext(), new File(e.path));
					t.type = 4;
					((BrowserActivity) getActivity()).showDetail(t);
				}
			}

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setCacheColorHint(0);
		getListView().setFastScrollEnabled(true);
		getListView().setSmoothScrollbarEnabled(true);
		// The listener keeps this fragment so it can read the list adapter at press time.
		getListView()
				.setOnItemLongClickListener(new ExplorerLongClickListener(this));
	}
}
