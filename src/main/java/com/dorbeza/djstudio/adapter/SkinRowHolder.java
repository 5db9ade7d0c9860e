package com.dorbeza.djstudio.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

// SkinRowHolder - this class keeps things neat since
// there will be a lot of calls to findViewById
final class SkinRowHolder {
	/**
	 * Filled once per inflated skin_row and kept as that view's tag.
	 */
	ImageView icon;
	TextView title;
	TextView description;
	Button price;
    RadioButton radiobox;
}
