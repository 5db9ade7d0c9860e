/*
 * Recomputes the loop end point when clicked and shows both loop points as formatted times.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

import com.dorbeza.djstudio.utils.TimeFormatter;

final class CueResetListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	CueResetListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(View view)
	{
		if(panel.deck != null) {
			// If the loop start lies before the playhead, the end moves to the playhead; otherwise
			// it falls back to holdStart.
			if(panel.deck.seekTarget < panel.deck.position)
				panel.deck.seekThreshold = panel.deck.position;
			else
				panel.deck.seekThreshold = panel.deck.holdStart;
			// text
			panel.loopInText.setText(TimeFormatter.format(panel.deck.seekTarget));
			panel.loopOutText.setText(TimeFormatter.format(panel.deck.seekThreshold));
		}
	}
}
