/*
 * Sets the loop start to the current playhead on click and refreshes both loop time labels.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

import com.dorbeza.djstudio.utils.TimeFormatter;

final class CueSetListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	CueSetListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(View view)
	{
		if(panel.deck != null) {
			panel.deck.seekTarget = panel.deck.position;
			// Keeps start before end: if the new start is not below the old end, the end is reset
			// to holdStart.
			if(panel.deck.seekTarget >= panel.deck.seekThreshold)
				panel.deck.seekThreshold = panel.deck.holdStart;
			panel.loopInText.setText(TimeFormatter.format(panel.deck.seekTarget));
			panel.loopOutText.setText(TimeFormatter.format(panel.deck.seekThreshold));
		}
	}
}
