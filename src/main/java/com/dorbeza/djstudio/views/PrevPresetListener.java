/*
 * Steps the effects view back one preset on click, then shows that effect's name and sets the lock
 * toggle to its enabled state.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

final class PrevPresetListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	PrevPresetListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(View view)
	{
		panel.effectsView.previousPreset();
		panel.fxNameText.setText(panel.effectsView.getEffectName());
		panel.lockToggle.setChecked(panel.effectsView.isEffectEnabled(panel.effectsView.getEffect()));
	}
}
