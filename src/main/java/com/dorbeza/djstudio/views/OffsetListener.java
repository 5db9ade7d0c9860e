/*
 * Copies a slider value straight into the deck's faderLevel, unscaled; the change is ignored while
 * no deck is attached.
 */
package com.dorbeza.djstudio.views;

import com.dorbeza.djstudio.listeners.ControlChangeListener;

final class OffsetListener implements ControlChangeListener {
	final OptionPanelView panel;
	
	OffsetListener(OptionPanelView view)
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
			panel.deck.faderLevel = value;
	}
}
