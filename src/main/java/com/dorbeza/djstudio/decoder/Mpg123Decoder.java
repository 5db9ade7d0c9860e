/*
 * Wraps one native decoder session identified by the long handle that openFile returns. The
 * constructor opens the file with a cache path and a beat-scan flag, and throws
 * IllegalArgumentException when the native side returns -1. Each public method passes that handle
 * to a matching private native method, and returns 0 or does nothing when the handle is -1. Reads
 * fill a caller's short array with samples.
 */
package com.dorbeza.djstudio.decoder;

public class Mpg123Decoder {

	public final long nativeHandle;

	public Mpg123Decoder(String pathToFile, String cachePath, boolean scanBeat) {
		// The handle is final, so an instance stays bound to the session opened here for its whole
		// life.
		nativeHandle = openFile(pathToFile, cachePath, scanBeat);
		if (nativeHandle == -1l) {
			throw new IllegalArgumentException("couldn't open file");
		}
	}

	public final int getPosition() {
		return nativeHandle == -1l ? 0 : getPos(nativeHandle);
	}

	public final int seek(int pos) {
		return nativeHandle != -1l ? seekTo(nativeHandle, pos, 0) : 0;
	}

	public final int setEqualizerGain(int bandIndex, double gain) {
		return nativeHandle == -1l ? 0 : setEqualizer(nativeHandle, bandIndex,
				gain);
	}

	/**
	 * The whole array length is passed as the size, and the int from readSamples is returned
	 * unchanged.
	 */
	public final int read(short[] out) {
		return nativeHandle == -1l ? 0 : readSamples(nativeHandle, out, out.length);
	}

	public final void setEffect(int effectType, float depth, float amount) {
		if (nativeHandle != -1l) {
			applyEffect(nativeHandle, effectType, depth, amount);
		}
	}

	public final int getChannelCount() {
		return nativeHandle == -1l ? 0 : getNumChannels(nativeHandle);
	}

	public final int getSampleRate() {
		return nativeHandle == -1l ? 0 : getRate(nativeHandle);
	}

	public final float getDuration() {
		return nativeHandle == -1l ? 0 : getLength(nativeHandle);
	}

	public final void refresh() {
		if (nativeHandle != -1l) {
			update(nativeHandle);
		}
	}

	public final void startTouch() {
		if (nativeHandle != -1l) {
			touchesBegan(nativeHandle);
		}
	}

	public final void endTouch() {
		if (nativeHandle != -1l) {
			touchesEnded(nativeHandle);
		}
	}

	/**
	 * nativeHandle is not cleared here, so any later call still passes the same handle to native
	 * code.
	 */
	public final void close() {
		if (nativeHandle != -1l) {
			closeFile(nativeHandle);
		}
	}

	public final float getBeatsPerMinute() {
		return nativeHandle == -1l ? 0 : getBPM(nativeHandle);
	}

	private native long openFile(String filepath, String cachePath, boolean scanBeat);

	private native int seekTo(long handle, int pos, int ret);

	private native int setEqualizer(long handle, int bandIndex, double gain);

	private native void closeFile(long handle);

	private native int readSamples(long handle, short[] arr, int size);

	private native void applyEffect(long handle, int effectType, float depth,
			float amount);

	private native void update(long handle);

	private native void touchesBegan(long handle);

	private native void touchesEnded(long handle);

	private native int getNumChannels(long handle);

	private native int getRate(long handle);

	private native float getLength(long handle);

	private native float getBPM(long handle);

	private native int getPos(long handle);

}
