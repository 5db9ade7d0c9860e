/*
 * Callbacks for play, pause, stop and speed changes at a position.
 */
package com.dorbeza.djstudio.views;

public interface TrackListener {
	void onPlay();
	void onPause();
	void onStop();
	void onSpeedChange(int position, float newSpeed);
}
