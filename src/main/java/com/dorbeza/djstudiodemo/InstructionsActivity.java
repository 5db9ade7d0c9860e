/*
 * Builds its screen in code: the instructions string in a padded text view inside a scroll view,
 * titled from the string resources.
 */
package com.dorbeza.djstudiodemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Plain screen showing the instructions text, opened from the settings.
 */
public class InstructionsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pref_instructions_title);
		TextView text = new TextView(this);
		// Padding is given in pixels, not density-independent units.
		text.setPadding(24, 24, 24, 24);
		text.setText(R.string.instructions_text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
