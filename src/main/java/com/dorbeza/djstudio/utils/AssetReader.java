/*
 * Reads a whole asset file into a String through a Context kept statically by the first
 * getInstance call, which must come before readAsset.
 */
package com.dorbeza.djstudio.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public final class AssetReader {
	
	private static AssetReader instance = null;
	private static Context context = null;
	
	// Prevent outside instantiation
	private AssetReader(){
		
	}
	
	public static AssetReader getInstance(Context c) {
		if (instance == null) {
			instance = new AssetReader();
			context = c;
		}
		return instance;
	}
	
	public static String readAsset(String fileName) {
		AssetManager mngr = context.getResources().getAssets();
		InputStream in = null;
		String ret = null;
		try {
			in = mngr.open(fileName);
			// The buffer is sized from available() and filled by one read; on an IOException the
			// method returns null.
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read (buffer);
			in.close();
			ret = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
