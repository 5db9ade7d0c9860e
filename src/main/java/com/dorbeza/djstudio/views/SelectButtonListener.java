/*
 * Tells the panel's listener, if one is set, that this panel's deck index was selected.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

final class SelectButtonListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	SelectButtonListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(View view)
	{
		if(panel.listener != null)
			panel.listener.onSelect(panel.deckIndex);
	}
}
