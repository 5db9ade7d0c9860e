/*
 * Matches one deck's tempo to the other by setting its pitch factor so both effective BPMs agree,
 * then updates the slider, LED and BPM label. Both players must exist; otherwise a short message
 * is shown and nothing changes.
 */
package com.dorbeza.djstudio.views;

import android.view.View;
import android.widget.Toast;

import com.dorbeza.djstudiodemo.R;

final class SyncListener implements View.OnClickListener {
    final OptionPanelView panel;
	
    SyncListener(OptionPanelView view)
    {
    	panel = view;
    }

    @Override
    public final void onClick(View view) {
		if(panel.turnTableService == null || panel.turnTableService.player1 == null || panel.turnTableService.player2 == null) { 
			Toast.makeText(panel.context, "2 tracks needed to sync", Toast.LENGTH_SHORT).show();	
			return;
		}
		float syncPitch;
		// Deck index 1 follows player 2; any other index makes player 2 follow player 1.
		if(panel.deckIndex == 1) {
			// Factor is the other BPM times the other factor divided by its own BPM; for example
			// 150 × 1.0 ÷ 100 gives 1.5, slider 150, LED off.
			panel.turnTableService.player1.scratchGain = panel.turnTableService.player2.bpm
					* panel.turnTableService.player2.scratchGain
					/ panel.turnTableService.player1.bpm;
			// Factors above 2.0 are capped there with a longer message; there is no lower cap.
			if (panel.turnTableService.player1.scratchGain > 2.0f) {
				panel.turnTableService.player1.scratchGain = 2.0f;
				Toast.makeText(panel.context, "Canno't reach 2nd track's bpm (too fast)",
						Toast.LENGTH_LONG).show();
			}
			syncPitch = panel.turnTableService.player1.scratchGain;
			panel.bpmPitchView.setValue((int) (syncPitch * 100));
			if((int) (syncPitch * 100) > 95 && (int) (syncPitch * 100) < 105)
				panel.bpmLed.setBackgroundResource(R.drawable.led_on);
			else
				panel.bpmLed.setBackgroundResource(R.drawable.led_off);
		}
		else {
			panel.turnTableService.player2.scratchGain = panel.turnTableService.player1.bpm
					* panel.turnTableService.player1.scratchGain
					/ panel.turnTableService.player2.bpm;
			if (panel.turnTableService.player2.scratchGain > 2.0f) {
				panel.turnTableService.player2.scratchGain = 2.0f;
				Toast.makeText(panel.context, "Canno't reach 1st track's bpm (too fast)",
						Toast.LENGTH_LONG).show();
			}
			syncPitch = panel.turnTableService.player2.scratchGain;
			panel.bpmPitchView.setValue((int) (syncPitch * 100));
			if((int) (syncPitch * 100) > 95 && (int) (syncPitch * 100) < 105)
				panel.bpmLed.setBackgroundResource(R.drawable.led_on);
			else
				panel.bpmLed.setBackgroundResource(R.drawable.led_off);
		}

		// The label shows panel.deck's BPM times its factor, both read after the update above.
		if (panel.bpmText != null)
			panel.bpmText.setText(OptionPanelView.valueFormat.format(panel.deck
					.getBpm()
					* panel.deck.scratchGain));
	}	// sync
}
