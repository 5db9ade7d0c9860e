/*
 * A JogView that serves as its own TrackListener and passes jog events to the deck Track: position
 * and speed go to onPlaybackUpdate, play and pause mark the deck started or stopped, and stop
 * reports the deck number through the ControlChangeListener.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorbeza.djstudio.listeners.ControlChangeListener;

public class TurntableView extends JogView implements TrackListener {

	private ControlChangeListener controlListener;

	public TurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Registering itself on the inherited listener field routes the JogView's callbacks to the
		// methods below.
		listener = this;
	}

	@Override
	public final void onSpeedChange(int position, float playbackSpeed) {

		if (model != null && deck != null) {
			// Negative positions clamp to 0, and the deck's own scratchGain is passed along with
			// the speed.
			if (position >= 0) {
				deck.position = position;
			} else {
				deck.position = 0;
			}
			if (deck != null) {
				deck.onPlaybackUpdate(deck.position, playbackSpeed, deck != null ? deck.scratchGain : 0.0f);
			}
		}
	}

	public final void setListener(ControlChangeListener listener) {
		this.controlListener = listener;
	}

	@Override
	public final void onPlay() {
		if (deck != null) {
			deck.markStarted();
		}
	}

	@Override
	public final void onPause() {
		if (deck != null) {
			deck.markStopped();
		}
	}

	@Override
	public final void onStop() {
		if (controlListener != null) {
			controlListener.onSelect(deckNumber);
		}
	}
}
