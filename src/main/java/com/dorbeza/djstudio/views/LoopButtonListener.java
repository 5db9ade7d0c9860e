/*
 * Syncs the deck's auto-cue with the loop toggle and, when the toggle is on, either sets fresh
 * loop points from the playhead or jumps back to the loop start.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

final class LoopButtonListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	LoopButtonListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(View view)
	{
		if(panel.loopToggle.isChecked() && panel.deck != null) {
			if(panel.deck.seekTarget >= panel.deck.seekThreshold) {
				panel.deck.seekTarget = panel.deck.position;
				panel.deck.seekThreshold = panel.deck.holdStart;
			} else
				panel.deck.seekTo(panel.deck.seekTarget);
		}
		if(panel.deck != null)
			panel.deck.setAutoCue(panel.loopToggle.isChecked());
	}
}
