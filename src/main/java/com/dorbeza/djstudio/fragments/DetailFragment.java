/*
 * Shows the details of one selected library or file entry in the fragment_details layout. showItem
 * picks a display mode from the entry's numeric type, fills the artwork, title, artist, album and
 * file-count views, and switches which of them are visible. Track and album artwork is loaded from
 * MediaStore album-art content URIs through the shared ImageLoader.
 */
package com.dorbeza.djstudio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbeza.djstudio.model.FileEntry;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudiodemo.R;

public class DetailFragment extends Fragment {

	public DetailFragment() {
		super();
	}

	/**
	 * Needs the view made in onCreateView, since every lookup goes through getView(). Entries of
	 * types 1, 2, 4 and 7 are cast to Track. A type with no branch here leaves every view
	 * unchanged.
	 */
	public final void showItem(FileEntry item) {
		ImageView art = (ImageView) getView().findViewById(R.id.detail_artwork);
		TextView title = (TextView) getView().findViewById(R.id.detail_title);
		TextView files = (TextView) getView().findViewById(R.id.detail_files);
		TextView artist = (TextView) getView()
				.findViewById(R.id.detail_artist);
		TextView album = (TextView) getView().findViewById(R.id.detail_album);

		// A null entry blanks the texts and the image but keeps each view's current visibility.
		if (item == null) {
			art.setImageBitmap(null);
			title.setText("");
			artist.setText("");
			album.setText("");
			files.setText("");
		} else if (item.type == 4) {
			String artUri;
			Track t = (Track) item;
			if (t.albumId < 0) {
				artUri = "content://media/external/audio/media/" + t.id
						+ "/albumart";
			} else {
				artUri = "content://media/external/audio/albumart/" + t.albumId;
			}

			ImageLoader.getInstance().displayImage(artUri, art);
			title.setText(t.title);
			artist.setText(t.artist);
			album.setText(t.album);
			album.setVisibility(View.VISIBLE);
			artist.setVisibility(View.VISIBLE);
			files.setVisibility(View.GONE);
		} else if (item.type == 2
				|| item.type == 7) {
			// Types 2 and 7 show no artwork, and the artist view is hidden even though its text is
			// still set.
			art.setImageBitmap(null);
			Track t = (Track) item;
			title.setText(t.name);
			artist.setText(t.artist);
			album.setText(t.album);
			album.setVisibility(View.VISIBLE);
			artist.setVisibility(View.GONE);
			files.setVisibility(View.GONE);
		} else if (item.type == 1) {
			Track t = (Track) item;
			String artUri = "content://media/external/audio/albumart/" + t.id;
			ImageLoader.getInstance().displayImage(artUri, art);
			title.setText(t.name);
			artist.setText(t.artist);
			album.setText(t.album);
			album.setVisibility(View.VISIBLE);
			artist.setVisibility(View.VISIBLE);
			files.setVisibility(View.GONE);
		} else if (item.type == 0
				|| item.type == 3) {
			art.setImageDrawable(getActivity().getApplicationContext()
					.getResources().getDrawable(R.drawable.folder));
			title.setText(item.name);

			files.setText(item.summary);

			artist.setVisibility(View.GONE);
			album.setVisibility(View.GONE);
			files.setVisibility(View.VISIBLE);
		} else if (item.type == 5) {
			art.setImageDrawable(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_details, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
