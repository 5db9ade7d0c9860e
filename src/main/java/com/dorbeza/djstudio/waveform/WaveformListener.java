package com.dorbeza.djstudio.waveform;

import java.nio.ByteBuffer;

/**
 * Receives what a deck plays: its level, and each chunk of 16-bit little-endian PCM.
 */
public interface WaveformListener {
	void onLevelChanged(int deckId, float gain);

	void onWaveformData(ByteBuffer pcm, int deckId, float peakVolume, int sampleRate);
}
