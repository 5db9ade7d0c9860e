package com.dorbeza.djstudio.model;

/**
 * A song of the library or the playlist, and what a deck has loaded. deck is 1 or 2.
 */
public class Track extends FileEntry {
	public long id;
	public long albumId = -1;
	public String title;
	public String artist;
	public String album;
	public String mimeType;
	/** Content URI of the volume the song was listed from, null for a plain file. */
	public String source;
	public String sampleGroup;
	public int deck;
}
