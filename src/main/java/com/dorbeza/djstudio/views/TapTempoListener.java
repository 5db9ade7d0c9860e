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
		long lastTime = panel.playlistIds.size() > 0 ? panel.playlistIds.get(panel.playlistIds.size() - 1) : 0;
		// 1.Clear after a pause of more than 3 sec
		if (System.currentTimeMillis() - lastTime > 3000) {
			panel.dirty = false;
			panel.state = 0;
			panel.playlistIds.clear();
			for(int i = 0; i < panel.equalizerValues.length; i++) {
				panel.equalizerValues[i] = 0;
			}
		}
		// 2.register Time
		
		if (!panel.dirty) {
			// The first tap of a run only records its time.
			panel.playlistIds.add(new Long(System.currentTimeMillis()));
			panel.dirty = true;
		} else {	// 3.Calculate BPM
			int totalCycles = panel.playlistIds.size();
			// Estimate = 60000 / ms since the first kept tap * earlier taps. For example, a fifth
			// tap 2000 ms after the first gives 120.
			int pos = (int) (60000.0f / (System.currentTimeMillis() - panel.playlistIds
					.get(0)) * totalCycles);

			
			panel.playlistPositions.add(Integer.valueOf(pos));
			panel.playlistIds.add(new Long(System.currentTimeMillis())); 
				
			
			// Tap history is capped at 10 times, and the oldest time and oldest estimate are
			// dropped together.
			if (panel.playlistIds.size() > 10) {
				panel.playlistIds.remove(0);
				panel.playlistPositions.remove(0);
			}
			panel.state = 0;
			if (panel.playlistIds.size() >= 2) {
				
				// Halving toward each estimate weights later taps more, and the first estimate is
				// counted twice. For example, [120, 124] gives 120, then 122.
				panel.state = panel.playlistPositions.get(0);
				
				
				for (Integer p : panel.playlistPositions) {
					panel.state += p;
					panel.state /= 2;
				}
			}

			if(panel.adjustedBpmText != null && panel.state > 0)
				panel.adjustedBpmText.setText("Detected BPM: " + panel.state);
		}
	}
}
