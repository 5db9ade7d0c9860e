package com.dorbeza.djstudio.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudiodemo.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens and the service: time text, tracks from files, artwork and the
 * purchase record.
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	/**
	 * Milliseconds as "m:ss", e.g. 83000 gives "1:23". Negative values count as 0.
	 */
	public static String format(int ms) {
		int seconds = Math.max(ms, 0) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static boolean isSupportedFormat(String path) {
		String p = path == null ? "" : path.toLowerCase(Locale.US);
		return p.endsWith(".mp3") || p.endsWith(".wav");
	}

	/**
	 * Builds a track from a file: title, artist and album from its tags where it has them, else
	 * the file name and the default strings, and the media provider's id where it lists the file.
	 * Returns null for a file it can't read.
	 */
	public static Track readTrack(Context context, File file) {
		if (file == null || !file.isFile() || !file.canRead()) return null;
		Track t = new Track();
		t.type = 4;
		t.path = file.getAbsolutePath();
		t.name = file.getName();
		String lower = t.name.toLowerCase(Locale.US);
		// The call button plays the samples named after the file, e.g. "song_intro.wav" for "song.mp3".
		t.sampleGroup = t.name.lastIndexOf('.') > 0 ? t.name.substring(0, t.name.lastIndexOf('.')) : t.name;
		t.mimeType = lower.endsWith(".mp3") ? "audio/mpeg" : lower.endsWith(".wav") ? "audio/x-wav" : "audio/*";
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(t.path);
			t.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			t.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			t.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		} catch (RuntimeException e) {
			// No tags: the defaults below apply.
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (t.title == null || t.title.length() == 0) t.title = t.name;
		if (t.artist == null || t.artist.length() == 0) t.artist = context.getString(R.string.default_artiste);
		if (t.album == null) t.album = "";
		// The media provider's id for the file, from which its artwork is opened.
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + " = ?",
				new String[] { t.path }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				t.id = c.getLong(0);
				t.source = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
			}
			c.close();
		}
		return t;
	}

	/**
	 * A supported file picked at random under the storage root, or null when there is none.
	 */
	public static Track getRandomTrack(Context context) {
		ArrayList<File> found = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), found, 0);
		if (found.isEmpty()) return null;
		return readTrack(context, found.get(new Random().nextInt(found.size())));
	}

	private static void collect(File dir, ArrayList<File> found, int depth) {
		File[] files = dir.listFiles();
		if (files == null || depth > 8) return;
		for (File f : files) {
			if (f.isHidden()) continue;
			if (f.isDirectory()) collect(f, found, depth + 1);
			else if (isSupportedFormat(f.getName())) found.add(f);
		}
	}


	/** The label artwork of a library song, or null. */
	public static Bitmap loadArtwork(Context context, String source, long id) {
		return artwork(context, source, id, R.dimen.artwork_size);
	}

	/** The artwork of a library song at the size of the whole disc, or null. */
	public static Bitmap loadFullArtwork(Context context, String source, long id) {
		return artwork(context, source, id, R.dimen.disc_size);
	}

	private static Bitmap artwork(Context context, String source, long id, int sizeRes) {
		if (source == null || id <= 0) return null;
		try {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(source + "/" + id + "/albumart"));
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			int size = (int) context.getResources().getDimension(sizeRes);
			return b == null ? null : Bitmap.createScaledBitmap(b, size, size, true);
		} catch (Exception e) {
			return null;
		}
	}

	/** Runs at the splash, off the main thread: reads the tempo store. */
	public static void initialize(Context context) {
		BpmStore.readBpm(new File(""));
	}

	/** True once a purchase is recorded (SkinInventoryListener keeps "purchase"). */
	public static boolean isAdFree(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains("purchase");
	}

	public static boolean isAdsOptionAvailable(Context context) {
		return isAdFree(context);
	}

	/** No device is authorized here. */
	public static String getDeviceId() {
		return null;
	}
}
