/*
 * Estimates tempo from repeated taps and shows it in the adjusted BPM label, storing the result in
 * the panel's detectedBpm, which the set button later applies.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

final class TapTempoListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	TapTempoListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(android.view.View view)
	{
		// Tap tempo
		long lastTime = panel.tapTimes.size() > 0 ? panel.tapTimes.get(panel.tapTimes.size() - 1) : 0;
		// 1.Clear after a pause of more than 3 sec
		if (System.currentTimeMillis() - lastTime > 3000) {
			panel.tapping = false;
			panel.detectedBpm = 0;
			panel.tapTimes.clear();
			for(int i = 0; i < panel.equalizerValues.length; i++) {
				panel.equalizerValues[i] = 0;
			}
		}
		// 2.register Time
		
		if (!panel.tapping) {
			panel.tapTimes.add(new Long(System.currentTimeMillis()));
			panel.tapping = true;
		} else {	// 3.Calculate BPM
			int totalCycles = panel.tapTimes.size();
			// Each estimate is stored taps divided by time since the first tap; for example, on
			// the second tap one stored time and 500 ms elapsed give 120.
			int bpm = (int) (60000.0f / (System.currentTimeMillis() - panel.tapTimes
					.get(0)) * totalCycles);

			
			panel.bpmEstimates.add(Integer.valueOf(bpm));
			panel.tapTimes.add(new Long(System.currentTimeMillis())); 
				
			
			// Only the last 10 tap times and their estimates are kept.
			if (panel.tapTimes.size() > 10) {
				panel.tapTimes.remove(0);
				panel.bpmEstimates.remove(0);
			}
			panel.detectedBpm = 0;
			if (panel.tapTimes.size() >= 2) {
				
				panel.detectedBpm = panel.bpmEstimates.get(0);
				
				
				// Folding each estimate into a running half-average weights recent taps most; the
				// first estimate is counted twice.
				for (Integer p : panel.bpmEstimates) {
					panel.detectedBpm += p;
					panel.detectedBpm /= 2;
				}
			}

			if(panel.adjustedBpmText != null && panel.detectedBpm > 0)
				panel.adjustedBpmText.setText("Detected BPM: " + panel.detectedBpm);
		}
	}
}
