/*
 * Configures the shared ImageLoader singleton once at application start, before any activity asks
 * for images. It shows a transparent placeholder while loading, the sound drawable for empty or
 * failed URIs, and caches in memory and on disk.
 */
package com.dorbeza.djstudiodemo;

import android.app.Application;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
		displayOptions.showImageOnLoading(android.R.color.transparent);
		displayOptions.showImageForEmptyUri(R.drawable.sound);
		displayOptions.showImageOnFail(R.drawable.sound);
		displayOptions.cacheInMemory(true);
		displayOptions.cacheOnDisk(true);
		DisplayImageOptions options = displayOptions.build();
		
		 // WeakMemoryCache holds bitmaps by weak reference, so the garbage collector can drop them
		 // under memory pressure.
		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
 		   .defaultDisplayImageOptions(options)
 		   .memoryCache(new WeakMemoryCache())
 		   .build();
		 
		 
		ImageLoader.getInstance().init(config); // Do it on Application start
	}
}
