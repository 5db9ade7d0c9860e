/*
 * Maps a slider value to equalizer bands 2 through 9 of the panel's deck: the raw value is kept in
 * levelCenter and value/100 becomes each band's gain, so 50 gives 0.5.
 */
package com.dorbeza.djstudio.views;

import com.dorbeza.djstudio.listeners.ControlChangeListener;

final class EffectTwoListener implements ControlChangeListener {
	final OptionPanelView panel;
	
	EffectTwoListener(OptionPanelView view)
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
        	panel.deck.levelCenter = value;
        	for(int i = 2; i < 10; i++)
        		panel.deck.setEqualizerGain(i, value * 0.01f);
        }
	}

}
