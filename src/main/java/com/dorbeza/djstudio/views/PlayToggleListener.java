/*
 * Forwards a toggle's checked state to the deck's effect switch, ignoring changes while no deck is
 * attached.
 */
package com.dorbeza.djstudio.views;

import com.dorbeza.djstudio.listeners.CheckChangeListener;

final class PlayToggleListener implements CheckChangeListener {
	final OptionPanelView panel;
	
	PlayToggleListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onCheckedChanged(boolean checked)
	{
		if(panel.deck != null) {
			panel.deck.setEffectEnabled(checked);
		}
	}
}
