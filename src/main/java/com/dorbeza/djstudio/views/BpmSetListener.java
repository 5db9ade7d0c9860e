/*
 * Applies the tempo found by tap detection to the panel's deck when clicked, then clears the tap
 * state so a new measurement can begin.
 */
package com.dorbeza.djstudio.views;

import android.view.View;
import android.widget.Toast;

import com.dorbeza.djstudiodemo.R;

final class BpmSetListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	BpmSetListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(View view)
	{
		if(panel.turnTableService != null && panel.deck != null) {
			// Only 0 to 400 inclusive is stored; for example 128 is copied into deck.bpm and
			// passed on with the deck index, while 450 only shows a warning.
			if(panel.detectedBpm <= 400 && panel.detectedBpm >= 0) {
				panel.deck.bpm = panel.detectedBpm;
				new ViewUpdateTask(panel).execute(new Integer[] { Integer.valueOf(panel.deckIndex) , Integer.valueOf(panel.detectedBpm) });
			} else
				Toast.makeText(panel.context, panel.getResources().getText(R.string.dialog_edit_bpm_incorrect), Toast.LENGTH_SHORT).show();
			if(panel.bpmText != null)
			 panel.bpmText.setText("" + (int) (panel.deck.bpm * panel.deck.scratchGain));
			
			if(panel.adjustedBpmText != null && panel.detectedBpm > 0) {
				panel.tapping = false;
				panel.detectedBpm = 0;
				panel.tapTimes.clear();
				for(int i = 0; i < panel.equalizerValues.length; i++)
					panel.equalizerValues[i] = 0;
				panel.adjustedBpmText.setText("Saved!");
			}
		}
	}
}
