/*
 * Reads a whole audio file into memory and reduces it to one gain value per frame, choosing the
 * WAV or MP3 reader by the path's extension. load() fills a fresh instance through add(), which
 * grows the gain array as needed. Both readers also set the sample rate and samples per frame that
 * callers need to map time to frames. Progress is reported every 100 frames, and a callback
 * returning false makes load() return null.
 */
package com.dorbeza.djstudio.model;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The gain of each frame of a whole MP3 or WAV file, for the waveform and the beat estimate.
 * An MP3 frame gives its largest global gain (read from the side information, nothing is
 * decoded); a WAV frame of 1152 samples gives its RMS level divided by 128.
 * The service turns milliseconds into frames as ms * getSampleRate() / (getSamplesPerFrame() * 1000).
 */
public class AudioData {
	/**
	 * Row 0 is used for MPEG1 frames and row 1 for the others; the column is the header's bitrate
	 * index.
	 */
	private static final int[][] BITRATES = {
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
	private static final int[] RATES = {44100, 48000, 32000};
	private static final int WAV_FRAME = 1152;

	/**
	 * Static, so it holds the path of the latest successful load across all instances.
	 */
	private static String filename;

	/**
	 * Only the first numFrames entries are valid; getFrameGains() hands out this array itself,
	 * which may be longer.
	 */
	private int[] gains = new int[1024];
	private int numFrames;
	private int rate;
	private int samplesPerFrame;

	public static AudioData load(String path, ProgressCallback callback) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		AudioData result = new AudioData();
		boolean done = path.toLowerCase().endsWith(".wav") ? result.readWav(data, callback) : result.readMp3(data, callback);
		// A cancelled read gives null and an empty result throws, so filename is set only for a
		// usable result.
		if (!done) return null;
		if (result.numFrames == 0) throw new IOException("No audio frames in " + path);
		filename = path;
		return result;
	}

	/** The path of the last file loaded. */
	public static String getFilename() {
		return filename;
	}

	public int getNumFrames() {
		return numFrames;
	}

	public int[] getFrameGains() {
		return gains;
	}

	public int getSampleRate() {
		return rate;
	}

	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	private void add(int gain) {
		if (numFrames == gains.length) {
			int[] bigger = new int[gains.length * 2];
			System.arraycopy(gains, 0, bigger, 0, numFrames);
			gains = bigger;
		}
		gains[numFrames++] = gain;
	}

	private boolean readMp3(byte[] d, ProgressCallback callback) {
		int pos = 0;
		// An ID3v2 tag: "ID3", version, flags, then a 28-bit size.
		if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
			pos = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
		}
		while (pos + 4 < d.length) {
			int h = (d[pos] & 0xff) << 24 | (d[pos + 1] & 0xff) << 16 | (d[pos + 2] & 0xff) << 8 | (d[pos + 3] & 0xff);
			int version = (h >> 19) & 3; // 3 MPEG1, 2 MPEG2, 0 MPEG2.5
			int bitrateIndex = (h >> 12) & 15;
			int rateIndex = (h >> 10) & 3;
			// Anything that fails these checks advances one byte, so the scan resyncs over junk.
			// The checks are the sync bits, a reserved version, a layer other than III, a free or
			// bad bitrate, or a reserved rate.
			if ((h & 0xffe00000) != 0xffe00000 || version == 1 || ((h >> 17) & 3) != 1
					|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
				pos++;
				continue;
			}
			boolean mpeg1 = version == 3;
			// MPEG2 halves the base rate and MPEG2.5 quarters it, e.g. index 0 gives 44100, 22050
			// or 11025.
			int sampleRate = RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
			// Frame length in bytes plus the padding bit, e.g. MPEG1 at 128 kbit/s and 44100 Hz:
			// 144000 * 128 / 44100 = 417, or 418 when padded.
			int size = (mpeg1 ? 144000 : 72000) * BITRATES[mpeg1 ? 0 : 1][bitrateIndex] / sampleRate + ((h >> 9) & 1);
			boolean mono = ((h >> 6) & 3) == 3;
			// A clear protection bit means a 2-byte CRC follows the header and comes before the
			// side information.
			int sideInfo = pos + 4 + (((h >> 16) & 1) == 0 ? 2 : 0);
			if (pos + size > d.length) break;
			// Rate and frame size are taken from each frame, so the last valid frame decides them;
			// a truncated last frame is not counted.
			rate = sampleRate;
			samplesPerFrame = mpeg1 ? 1152 : 576;
			add(globalGain(d, sideInfo, mpeg1, mono));
			pos += size;
			if (numFrames % 100 == 0 && callback != null && !callback.onProgress(1.0 * pos / d.length)) return false;
		}
		return true;
	}

	/** The largest global_gain of the frame's granules and channels. */
	private static int globalGain(byte[] d, int start, boolean mpeg1, boolean mono) {
		int channels = mono ? 1 : 2;
		// bit is where the first granule block starts, after the fields that precede it; each
		// granule and channel block then spans blockBits bits.
		int bit = mpeg1 ? (mono ? 18 : 20) : (mono ? 9 : 10);
		int blockBits = mpeg1 ? 59 : 63;
		int max = 0;
		for (int gr = 0; gr < (mpeg1 ? 2 : 1); gr++) {
			for (int ch = 0; ch < channels; ch++) {
				// part2_3_length (12) and big_values (9) come before global_gain (8).
				max = Math.max(max, bits(d, start, bit + 21, 8));
				bit += blockBits;
			}
		}
		return max;
	}

	/**
	 * Reads count bits, most significant first, starting offset bits past start; bits past the
	 * array end read as 0.
	 */
	private static int bits(byte[] d, int start, int offset, int count) {
		int value = 0;
		for (int i = 0; i < count; i++) {
			int b = start + (offset + i) / 8;
			int bitValue = b < d.length ? (d[b] >> (7 - (offset + i) % 8)) & 1 : 0;
			value = value << 1 | bitValue;
		}
		return value;
	}

	private boolean readWav(byte[] d, ProgressCallback callback) throws IOException {
		// Chunks start at byte 12, after the RIFF header; the fmt fields sit at fixed offsets in
		// its body.
		int channels = 0, bitsPerSample = 0, pos = 12;
		while (pos + 8 <= d.length) {
			int size = le(d, pos + 4, 4);
			if (d[pos] == 'f' && d[pos + 1] == 'm' && d[pos + 2] == 't') {
				channels = le(d, pos + 10, 2);
				rate = le(d, pos + 12, 4);
				bitsPerSample = le(d, pos + 22, 2);
			} else if (d[pos] == 'd' && d[pos + 1] == 'a' && d[pos + 2] == 't' && d[pos + 3] == 'a') {
				if (bitsPerSample != 16 || channels == 0) throw new IOException("Not a 16-bit PCM WAV");
				samplesPerFrame = WAV_FRAME;
				int end = Math.min(d.length, pos + 8 + size);
				// Each frame covers 1152 samples per channel, e.g. 4608 bytes for stereo;
				// interleaved channels all feed one RMS.
				int frameBytes = WAV_FRAME * channels * 2;
				for (int f = pos + 8; f < end; f += frameBytes) {
					double sum = 0;
					int n = 0;
					for (int i = f; i + 1 < Math.min(end, f + frameBytes); i += 2, n++) {
						double s = (short) le(d, i, 2);
						sum += s * s;
					}
					// A partial last frame averages only the samples it holds; a full-scale RMS of
					// 32767 gives 255.
					add((int) (Math.sqrt(sum / Math.max(n, 1)) / 128));
					if (numFrames % 100 == 0 && callback != null && !callback.onProgress(1.0 * (f - pos) / (end - pos))) return false;
				}
				return true;
			}
			// Chunks are padded to an even length, so an odd size skips one extra byte.
			pos += 8 + size + (size & 1);
		}
		throw new IOException("No data chunk");
	}

	private static int le(byte[] d, int pos, int count) {
		int value = 0;
		for (int i = count - 1; i >= 0; i--) value = value << 8 | (d[pos + i] & 0xff);
		return value;
	}
}
