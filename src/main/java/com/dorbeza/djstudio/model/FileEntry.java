package com.dorbeza.djstudio.model;

/**
 * One row of the file browser and of its detail pane: a folder, a file or a library item.
 * Types: 0 folder, 1 album, 2 artist, 3 parent folder, 4 track, 5 no artwork, 6 folder, 7 genre.
 */
public class FileEntry {
	public int type;
	public String name;
	public String path;
	/** Text shown under the name, e.g. "3 file(s)". */
	public String summary;
}
