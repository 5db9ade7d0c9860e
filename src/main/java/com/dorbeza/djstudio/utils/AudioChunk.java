package com.dorbeza.djstudio.utils;

import java.nio.ByteBuffer;

/**
 * One channel buffer with the gain and sampling rate it arrived with.
 */
final class AudioChunk { // Use to smooth transmission between left and right
	
	final WavRecorder owner;
	AudioChunk(WavRecorder wavRecorder,
			ByteBuffer buffer, float volume, int samplingRate) {
		this.owner = wavRecorder;
		this.buffer = buffer;
		this.gain = volume;
		this.sampleRate = samplingRate;
	}

	public ByteBuffer buffer;
	public float gain;
	public int sampleRate;
}
