/*
 * Turns the pitch slider's value into the deck's pitch factor and updates the LED and BPM label to
 * match.
 */
package com.dorbeza.djstudio.views;

import com.dorbeza.djstudio.listeners.ControlChangeListener;
import com.dorbeza.djstudiodemo.R;

final class LedSliderListener implements ControlChangeListener {
	final OptionPanelView panel;
	
	LedSliderListener(OptionPanelView view)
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
		// The LED is lit only for 96 to 104, even with no deck; a value of 110 turns it off and
		// sets the factor to 1.1.
		if(value > 95 && value < 105)
			panel.bpmLed.setBackgroundResource(R.drawable.led_on);
		else
			panel.bpmLed.setBackgroundResource(R.drawable.led_off);
		if(panel.deck != null) {
			panel.deck.scratchGain = value * 0.01f;
			if(panel.bpmText != null)
			 panel.bpmText.setText(OptionPanelView.valueFormat.format(panel.deck.getBpm() * panel.deck.scratchGain));
		}
	}
}
