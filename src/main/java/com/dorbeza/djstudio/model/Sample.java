package com.dorbeza.djstudio.model;

import android.media.MediaPlayer;

import java.io.File;

/**
 * One pad of the sampler. A null file is an empty pad.
 */
public class Sample {
	public File file;
	public String name;
	public MediaPlayer player;
	public boolean looping;
	/** Percent, 0 to 100. */
	public int volume = 100;

	public Sample(File file) {
		this.file = file;
		this.name = file == null ? "empty" : file.getName();
	}

	@Override
	public String toString() {
		return name;
	}
}
