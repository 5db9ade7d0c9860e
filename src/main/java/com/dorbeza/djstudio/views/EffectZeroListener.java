/*
 * Maps a slider value to equalizer band 0 of the panel's deck, keeping the raw value in levelLeft.
 */
package com.dorbeza.djstudio.views;

import com.dorbeza.djstudio.listeners.ControlChangeListener;

final class EffectZeroListener implements ControlChangeListener {
	final OptionPanelView panel;
	
	EffectZeroListener(OptionPanelView view)
	{
		panel = view;
	}

    @Override
	public final void onSelect(int control)
	{
		// not used
	}
	
    @Override
	public final void onValueChanged(int control, int value)
	{
		if(panel.deck != null) {
        	panel.deck.levelLeft = value;
        	// The loop covers only band 0; gain is value/100 capped at 0.9, so 120 also gives 0.9.
        	for(int i = 0; i <= 0; i++)
        		panel.deck.setEqualizerGain(i, value > 90 ? 0.9f : value * 0.01f);
        }
	}

}
