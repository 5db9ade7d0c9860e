/*
 * Binds MediaStore cursor rows to song_row views and picks one of four row styles from the name of
 * the cursor's second column: artist, album, a "name" column, or otherwise a track.
 * SimpleCursorAdapter's automatic mapping is switched off, so getView moves the cursor and reads
 * each column itself. Track rows read the file path and ask BpmStore for a bpm. Album and track
 * rows request album art through Universal Image Loader. Only track rows wire the spinner to
 * FileActionListener through an ItemClickListener.
 */
package com.dorbeza.djstudio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbeza.djstudio.listener.FileActionListener;
import com.dorbeza.djstudio.listener.ItemClickListener;
import com.dorbeza.djstudio.utils.BpmStore;
import com.dorbeza.djstudiodemo.R;

import java.io.File;

public final class LibraryCursorAdapter extends SimpleCursorAdapter {
	Context context;
	int layoutId;
    FileActionListener itemListener;

	public LibraryCursorAdapter(Context ctx, Cursor c, FileActionListener listener) {
		// The empty from/to arrays leave all binding to getView. Flag 0 turns off auto-requery and
		// content-observer registration.
		super(ctx, R.layout.song_row, c, new String[] {}, new int[] {}, 0);
		itemListener = listener;
		context = ctx;
		layoutId = R.layout.song_row;
	}

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LibraryRowHolder holder;
		// A recycled row already carries its LibraryRowHolder in its tag, so findViewById runs
		// only once for each inflated view.
		if (convertView == null) {
			convertView = View.inflate(context, layoutId, null);
			holder = new LibraryRowHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.adapterIcon);
            holder.title = (TextView) convertView.findViewById(R.id.adapterTitle);
            holder.artist = (TextView) convertView.findViewById(R.id.adapterArtiste);
            holder.album = (TextView) convertView.findViewById(R.id.adapterAlbum);
            holder.spinner = (Button) convertView.findViewById(R.id.adapterSpinner);
            holder.bpm = (TextView) convertView.findViewById(R.id.adapterBPM);
			convertView.setTag(holder);
		}else{
			holder = (LibraryRowHolder)convertView.getTag();
		}

        Cursor c = getCursor();
        // With no cursor, the view is returned without binding. A recycled row keeps whatever it
        // showed last.
        if (c != null) {
            // The adapter's single cursor is moved here, so every column read below comes from the
            // row at this position.
            c.moveToPosition(position);

            // The style depends on the projection order. A query whose column at index 1 is
            // "artist" gives artist rows, while the same columns in a different order fall through
            // to another branch.
            if  ("artist".equals(c.getColumnName(1))) {
                holder.title.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST)));
                holder.artist.setText("");
                // For example, a NUMBER_OF_ALBUMS value of 3 shows "3 album(s)".
                holder.album.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS))+" album(s)");
                holder.bpm.setText("");
                // Each branch sets the icon, spinner and artist visibility both ways because a
                // recycled view may come from a row of another style.
                holder.icon.setImageBitmap(null);
                holder.icon.setVisibility(View.GONE);
                holder.spinner.setVisibility(View.GONE);
                holder.artist.setVisibility(View.GONE);
            } else if ("album".equals(c.getColumnName(1))) {
                holder.title.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
                // Artists.ARTIST names the same "artist" column that album queries return.
                holder.artist.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST)));
                holder.album.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS))+" song(s)");
                holder.bpm.setText("");

                // The album's _ID is appended to the albumart content path. For example, id 42
                // gives .../audio/albumart/42.
                String albumArtUri = "content://media/external/audio/albumart/" + c.getInt(c.getColumnIndex(MediaStore.Audio.Albums._ID));
                ImageLoader.getInstance().displayImage(albumArtUri, holder.icon);
                holder.icon.setVisibility(View.VISIBLE);
                holder.spinner.setVisibility(View.GONE);
                holder.artist.setVisibility(View.VISIBLE);
            } else if ("name".equals(c.getColumnName(1))) {
                // This column is looked up by its literal name rather than by a MediaStore
                // constant.
                holder.title.setText(c.getString(c.getColumnIndex("name")));
                holder.artist.setText("");
                holder.album.setText("");
                holder.bpm.setText("");
                holder.icon.setImageBitmap(null);
                holder.icon.setVisibility(View.GONE);
                holder.spinner.setVisibility(View.GONE);
                holder.artist.setVisibility(View.GONE);
            } else {
                String fileName = "";
                // The DATA column is optional. Without it, fileName stays empty and that empty
                // path reaches BpmStore.readBpm and the listener.
                if (c.getColumnIndex(MediaStore.Audio.Media.DATA) >= 0) {
                    fileName = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                }
                holder.title.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                holder.artist.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));;
                holder.album.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)));;
                int bpmVal = BpmStore.readBpm(new File(fileName));
                if (bpmVal > 0) {
                    holder.bpm.setText(bpmVal + " bpm");
                } else {
                    holder.bpm.setText("");
                }

                // A negative ALBUM_ID switches art lookup to the per-song path. For example,
                // songId 7 with albumId -1 gives .../audio/media/7/albumart, while albumId 5 gives
                // .../audio/albumart/5.
                int songId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                int albumId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String albumArtUri = albumId < 0 ? "content://media/external/audio/media/" + songId + "/albumart" : "content://media/external/audio/albumart/" + albumId;
                ImageLoader.getInstance().displayImage(albumArtUri, holder.icon);
                holder.icon.setVisibility(View.VISIBLE);
                holder.spinner.setVisibility(View.VISIBLE);
                holder.artist.setVisibility(View.VISIBLE);
                // Only track rows attach a spinner listener. The other styles hide the button
                // instead.
                holder.spinner.setOnClickListener(new ItemClickListener(itemListener, position, fileName));
            }
        }

		return convertView;
	}
}
