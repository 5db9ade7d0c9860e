/*
 * Binds Track items to pl_row views. Each row shows the track's title, artist and album, the
 * default cover from TrackUtil, and a spinner whose click passes the row position and track path
 * to the shared FileActionListener through an ItemClickListener.
 */
package com.dorbeza.djstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbeza.djstudio.listener.FileActionListener;
import com.dorbeza.djstudio.listener.ItemClickListener;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudio.utils.TrackUtil;
import com.dorbeza.djstudiodemo.R;

import java.util.ArrayList;

public final class PlaylistAdapter extends ArrayAdapter<Track> {
	Context context;
	int layoutId;
	/**
	 * Holds the same list object that was passed to the ArrayAdapter constructor.
	 */
	ArrayList<Track> playlistItems;
    FileActionListener itemListener;

	public PlaylistAdapter(Context ctx, ArrayList<Track> playlist, FileActionListener listener) {
		super(ctx, R.layout.pl_row, playlist);
		this.itemListener = listener;
		this.context = ctx;
		layoutId = R.layout.pl_row;
		playlistItems = playlist;
	}

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PlaylistRowHolder holder;
		// A recycled row already carries its PlaylistRowHolder in its tag, so findViewById runs
		// only once for each inflated view.
		if (convertView == null) {
			convertView = View.inflate(context, layoutId, null);
			holder = new PlaylistRowHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.adapterIcon);
            holder.title = (TextView) convertView.findViewById(R.id.adapterTitle);
            holder.artist = (TextView) convertView.findViewById(R.id.adapterArtiste);
            holder.album = (TextView) convertView.findViewById(R.id.adapterAlbum);
            holder.spinner = (Button) convertView.findViewById(R.id.adapterSpinner);
			convertView.setTag(holder);
		}else{
			holder = (PlaylistRowHolder)convertView.getTag();
		}

		Track t = getItem(position);
		// For a null item nothing is rebound, so a recycled view keeps the text, cover and
		// listener of the track it showed before.
		if (t != null) {
			holder.title.setText(t.title);
	        holder.artist.setText(t.artist);
	        holder.album.setText(t.album);

			// Every row gets the default cover; no artwork is looked up for the individual track.
			holder.icon.setImageBitmap(TrackUtil.getDefaultCover(context));
	        holder.spinner.setOnClickListener(new ItemClickListener(itemListener, position, t.path));
			
		}
		return convertView;
	}
}
