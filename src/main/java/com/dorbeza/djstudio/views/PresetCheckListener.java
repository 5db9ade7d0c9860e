/*
 * Stores a checkbox's state as the enabled flag of the effect currently chosen in the panel's
 * effects view.
 */
package com.dorbeza.djstudio.views;

import android.widget.CompoundButton;

final class PresetCheckListener implements CompoundButton.OnCheckedChangeListener {
	final OptionPanelView panel;
	
	PresetCheckListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onCheckedChanged(CompoundButton checkedView,boolean isChecked)
	{
		panel.effectsView.setPresetEnabled(panel.effectsView.getEffect(), isChecked);
	}
}
