package com.dorbeza.djstudio.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

// PlaylistRowHolder - this class keeps things neat since
// there will be a lot of calls to findViewById
final class PlaylistRowHolder {
	/**
	 * Filled once per inflated pl_row; unlike the other holders it has no bpm view.
	 */
	ImageView icon;
	TextView title;
	TextView artist;
	TextView album;
	Button spinner;
}
