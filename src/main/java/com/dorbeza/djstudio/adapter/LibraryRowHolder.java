package com.dorbeza.djstudio.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

// LibraryRowHolder - this class keeps things neat since
// there will be a lot of calls to findViewById
final class LibraryRowHolder {
	/**
	 * Filled once per inflated row and stored as the row view's tag.
	 */
	ImageView icon;
	TextView title;
	TextView artist;
	TextView album;
	Button spinner;
    TextView bpm;
}
