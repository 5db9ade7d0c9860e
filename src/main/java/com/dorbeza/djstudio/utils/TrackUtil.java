package com.dorbeza.djstudio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.dorbeza.djstudiodemo.R;

import java.io.File;

/**
 * Cover art for the browser and playlist rows.
 */
public final class TrackUtil {

	private TrackUtil() {
	}

	/**
	 * Shows the file's embedded picture in the view when it has one; otherwise the view keeps
	 * what it shows.
	 */
	public static void loadCover(Context context, File file, ImageView view) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			byte[] picture = retriever.getEmbeddedPicture();
			if (picture != null) {
				view.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
			}
		} catch (RuntimeException e) {
			// No picture.
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	public static Bitmap getDefaultCover(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.sound);
	}
}
