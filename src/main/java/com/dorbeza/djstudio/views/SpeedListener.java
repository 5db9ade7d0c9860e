/*
 * Scales a slider value by 0.02 into the deck's playbackRate, so 50 gives 1.0 and 100 gives 2.0.
 */
package com.dorbeza.djstudio.views;

import com.dorbeza.djstudio.listeners.ControlChangeListener;

final class SpeedListener implements ControlChangeListener {
	final OptionPanelView panel;
	
	SpeedListener(OptionPanelView view)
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
		if(panel.deck != null)
			panel.deck.playbackRate = value * 0.02f;
	}
}
