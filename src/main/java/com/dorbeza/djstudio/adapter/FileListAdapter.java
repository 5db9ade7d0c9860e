/*
 * Binds FileEntry items to song_row views and keeps each row's view lookups in a FileRowHolder
 * stored in the view's tag. An entry's type and path decide the row's icon, its title and whether
 * the spinner button shows. Audio entries also get a cover from TrackUtil and a bpm label from
 * BpmStore. Each spinner click goes through an ItemClickListener that carries the row position and
 * the entry path back to the shared FileActionListener.
 */
package com.dorbeza.djstudio.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbeza.djstudio.listener.FileActionListener;
import com.dorbeza.djstudio.listener.ItemClickListener;
import com.dorbeza.djstudio.model.FileEntry;
import com.dorbeza.djstudio.utils.BpmStore;
import com.dorbeza.djstudio.utils.TrackUtil;
import com.dorbeza.djstudiodemo.R;

import java.io.File;
import java.util.ArrayList;

public final class FileListAdapter extends ArrayAdapter<FileEntry> {
	Context context;
	int layoutId;
    FileActionListener itemListener;
    /**
     * Last path segment of the external storage directory, computed once when the class loads. An
     * entry whose path equals exactly this name gets the SD card title and icon.
     */
    public static final String sdCardDirName = Environment.getExternalStorageDirectory().getName();

	/**
	 * Rows always inflate R.layout.song_row, and one listener is shared by every row's spinner.
	 */
	public FileListAdapter(Context ctx, int resource, ArrayList<FileEntry> fullList, FileActionListener listener) {
		super(ctx, R.layout.song_row, fullList);
		itemListener = listener;
		context = ctx;
		layoutId = R.layout.song_row;
	}

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FileRowHolder holder;
		// A recycled row already carries its holder in its tag, so findViewById runs only once for
		// each inflated view.
		if (convertView == null) {
			convertView = View.inflate(context, layoutId, null);
			holder = new FileRowHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.adapterIcon);
            holder.title = (TextView) convertView.findViewById(R.id.adapterTitle);
            holder.artist = (TextView) convertView.findViewById(R.id.adapterArtiste);
            holder.album = (TextView) convertView.findViewById(R.id.adapterAlbum);
            holder.bpm = (TextView) convertView.findViewById(R.id.adapterBPM);
            holder.spinner = (Button) convertView.findViewById(R.id.adapterSpinner);
			convertView.setTag(holder);
		}else{
			holder = (FileRowHolder)convertView.getTag();
		}

        holder.title.setText(getItem(position).name);
        // Artist and bpm are cleared and the spinner is hidden on every bind because a recycled
        // view may still show a previous audio row. The branches below turn on only what applies
        // to this entry.
        holder.artist.setText("");
        holder.album.setText(getItem(position).summary);
        holder.bpm.setText("");
        holder.spinner.setVisibility(View.GONE);
        // The listener is attached on every row, including rows whose spinner stays hidden.
        holder.spinner.setOnClickListener(new ItemClickListener(itemListener, position, getItem(position).path));

        // The type tests run before the path tests, so an entry of type 6, 3 or 0 never reaches
        // the .zip or SD card checks. Types 6 and 0 share the folder icon, but only type 0 shows
        // the spinner.
        if (getItem(position).type == 6) {
            holder.icon.setImageResource(R.drawable.folder);
        }else if (getItem(position).type == 3) {
            holder.icon.setImageResource(R.drawable.back);
        } else if (getItem(position).type == 0) {
            holder.icon.setImageResource(R.drawable.folder);
            holder.spinner.setVisibility(View.VISIBLE);
        } else if (getItem(position).path.endsWith(".zip")) {
            holder.icon.setImageResource(R.drawable.zip);
        } else if (getItem(position).path.equals(sdCardDirName)) {
            holder.title.setText("SD Card");
            holder.icon.setImageResource(R.drawable.sd);
        } else {
            // Any entry left over is treated as an audio file. The sound icon is set first, and
            // then the ImageView is handed to TrackUtil.loadCover.
            File file = new File(getItem(position).path);
            holder.icon.setImageResource(R.drawable.sound);
            
            TrackUtil.loadCover(context, file, holder.icon);
            holder.spinner.setVisibility(View.VISIBLE);
            int bpmVal = BpmStore.readBpm(file);
            // A stored bpm of 0 or less shows a blank label. For example, 128 shows "128 bpm".
            if (bpmVal > 0) {
                holder.bpm.setText(bpmVal + " bpm");
            } else {
                holder.bpm.setText("");
            }
        }

		return convertView;
	}
}
