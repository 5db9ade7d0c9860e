package com.dorbeza.djstudio.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The tempo found for each file, kept by path in djstudio/bpm.properties on external storage, so
 * a tempo found once is read back for the same file.
 */
public final class BpmStore {
	private static Properties store;

	private BpmStore() {
	}

	private static File storeFile() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/djstudio", "bpm.properties");
	}

	private static synchronized Properties load() {
		if (store == null) {
			store = new Properties();
			File f = storeFile();
			if (f.exists()) {
				try {
					FileInputStream in = new FileInputStream(f);
					store.load(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return store;
	}

	/**
	 * Returns the stored tempo of the file, 0 when none is known.
	 */
	public static int readBpm(File file) {
		if (file == null) return 0;
		try {
			return Integer.parseInt(load().getProperty(file.getAbsolutePath(), "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static synchronized void writeBpm(Context context, File file, int bpm) {
		if (file == null || bpm <= 0) return;
		load().setProperty(file.getAbsolutePath(), String.valueOf(bpm));
		File f = storeFile();
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			store.store(out, null);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
