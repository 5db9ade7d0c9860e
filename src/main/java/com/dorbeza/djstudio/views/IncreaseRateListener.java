/*
 * Raises the deck's pitch factor by 0.001 per click, clamped to the slider's maximum divided by
 * 100, and mirrors it on the slider, LED and BPM label.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

import com.dorbeza.djstudiodemo.R;

final class IncreaseRateListener implements View.OnClickListener {
	final OptionPanelView panel;
	
	IncreaseRateListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(View view)
	{
		if(panel.deck != null) {
			panel.deck.scratchGain += 0.001f;
			if(panel.deck.scratchGain > panel.bpmPitchView.maxValue * 0.01f)
				panel.deck.scratchGain = panel.bpmPitchView.maxValue * 0.01f;
			panel.bpmPitchView.setValue((int) (panel.deck.scratchGain * 100f));
			// The LED lights only when the factor times 100, truncated, is 96 to 104; for example
			// 1.002 gives 100 and lights it.
			if((int) (panel.deck.scratchGain * 100f) > 95 && (int) (panel.deck.scratchGain * 100) < 105)
				panel.bpmLed.setBackgroundResource(R.drawable.led_on);
			else
				panel.bpmLed.setBackgroundResource(R.drawable.led_off);
			if(panel.bpmText != null)
				 panel.bpmText.setText(OptionPanelView.valueFormat.format(panel.deck.getBpm() * panel.deck.scratchGain));
		}
	} // increase
}
