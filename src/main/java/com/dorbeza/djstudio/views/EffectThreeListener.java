/*
 * Maps a slider value to equalizer bands 10 through 30 of the panel's deck: the raw value is kept
 * in levelRight and value/100 becomes each band's gain, so 100 gives 1.0.
 */
package com.dorbeza.djstudio.views;

import com.dorbeza.djstudio.listeners.ControlChangeListener;

final class EffectThreeListener implements ControlChangeListener {
	final OptionPanelView panel;
	
	EffectThreeListener(OptionPanelView view)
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
        	panel.deck.levelRight = value;
        	for(int i = 10; i < 31; i++)
        		panel.deck.setEqualizerGain(i, value * 0.01f);
        }
	}

}
