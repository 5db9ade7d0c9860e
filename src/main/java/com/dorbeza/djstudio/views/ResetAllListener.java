/*
 * Returns the three EQ sliders and the deck's three level fields to 100 and sets all 31 equalizer
 * bands, 0 through 30, to unity gain.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

final class ResetAllListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	ResetAllListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(android.view.View view)
	{
		panel.eqSlider1.setValue(100);
		panel.eqSlider2.setValue(100);
		panel.eqSlider3.setValue(100);
		if(panel.deck != null) {
			panel.deck.levelLeft = 100;
			panel.deck.levelCenter = 100;
			panel.deck.levelRight = 100;
			for(int i = 0; i < 31; i++)
				panel.deck.setEqualizerGain(i, 1.0);
		}
	}
}
