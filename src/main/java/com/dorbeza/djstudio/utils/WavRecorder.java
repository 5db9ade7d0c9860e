package com.dorbeza.djstudio.utils;

import android.os.Environment;
import android.util.Log;

import com.dorbeza.djstudio.waveform.WaveformListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

// Mixes the buffers of both channels and writes them into a WAV file on a background thread
public final class WavRecorder extends Thread implements WaveformListener {

	// Constructor
	public WavRecorder() {
		this.running = true;
		// The thread starts at construction and idles in wait() until startRecording opens a file.
		start();
	}

	// Internal thread
	public void run(){
		while (this.running) {
			
			// The thread may finalize or sleep only when not recording and both queues are
			// drained; chunks still queued after stopRecording are written first.
			if (!this.recording &&
				this.leftQueue.isEmpty() && 
				this.rightQueue.isEmpty()) {
				synchronized (this) { // Wait or finish recording
					// Close files
					if (this.finishing) {
						
						// Fill in the sizes left as placeholders in the header
						try {
							// Offsets follow the 44-byte header from openWavFile: RIFF size at 4,
							// rates at 24 and 28, data size at 40. RIFF size is data plus the 36
							// header bytes after it.
							this.outputFile.seek (4);
							this.outputFile.writeInt (Integer.reverseBytes (36 + this.bytesWritten));
							this.outputFile.seek (24);
							// The rate may have changed while recording, so it and the byte rate
							// are rewritten; e.g. 48000 * 16 * 2 / 8 = 192000.
							this.outputFile.writeInt (Integer.reverseBytes (this.sampleRate));
							this.outputFile.writeInt (Integer.reverseBytes (this.sampleRate * this.bitsPerSample * this.channels/8));
							this.outputFile.seek (40);
							this.outputFile.writeInt (Integer.reverseBytes (this.bytesWritten));
							this.outputFile.close();
						} catch (IOException e) {
							Log.e("DEBUG", "I/O exception occured while closing output file");
						}

						this.finishing = false;
						notifyAll();
					}
					
					try {
						// Woken by notify from startRecording, onWaveformData or stopRecording;
						// destroy interrupts it instead.
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
			}
			
			// Get data
			AudioChunk leftPastBuffer = null;
			AudioChunk rightPastBuffer = null;
			// While recording with both peak levels at 0 nothing is dequeued on this pass.
			if (this.recording && this.leftVolume == 0 && this.rightVolume == 0) ; // Skip read and write if both volumes are 0
			else {
				synchronized (this) {
					// While recording, waits for the other channel's chunk so both sides are mixed
					// together; a channel whose peak is 0 is not waited for.
					if (recording && ((
							// Wait for other channel if one of queues are empty and volume is not zero
							!this.leftQueue.isEmpty() && 
							this.rightVolume != 0 &&
							this.rightQueue.isEmpty()
							) 
							||
							(
							this.rightQueue.isEmpty() == false && 
							this.leftVolume != 0 &&
							this.leftQueue.isEmpty() == true
							))
							) { // Wait for other channel if one of queues are empty and volume is not zero
						try {
							wait();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					if (this.leftQueue.isEmpty() == false) {
						try {
							leftPastBuffer = this.leftQueue.poll();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (this.rightQueue.isEmpty() == false) {
						try {
							rightPastBuffer = this.rightQueue.poll();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			int leftSampleRate = 0;
			byte[] leftBuffer = null;
			int leftMaxLen = 0;

			if (leftPastBuffer != null && leftPastBuffer.buffer != null) {
				leftSampleRate = leftPastBuffer.sampleRate;
				// array() exposes the whole backing array; its length sets how many bytes are
				// mixed.
				leftBuffer = (byte[]) ((Buffer) leftPastBuffer.buffer).flip().array(); // Flips to pass to OutputStream
				leftMaxLen = leftBuffer != null ? leftBuffer.length : 0;
			}

			int rightSampleRate = 0;
			byte[] rightBuffer = null;
			int rightMaxLen = 0;

			if (rightPastBuffer != null && rightPastBuffer.buffer != null) {
				rightSampleRate = rightPastBuffer.sampleRate;
				rightBuffer = (byte[]) ((Buffer) rightPastBuffer.buffer).flip().array(); // Flips to pass to OutputStream
				rightMaxLen = rightBuffer != null ? rightBuffer.length : 0;
			}

			if (leftSampleRate != rightSampleRate) {
				// Matching rates leave the field as is; otherwise the higher one goes into the
				// header written at close.
				this.sampleRate = Math.max (leftSampleRate, rightSampleRate); // Choose the greater of the two stream rates
			}

			// The shorter channel is padded with zeros up to the longer one's length.
			int max = Math.max (leftMaxLen, rightMaxLen);

			ByteBuffer dst = ByteBuffer.allocate (max);
			dst.order (ByteOrder.LITTLE_ENDIAN);

			// Mix the samples of both channels
			int i = 0;

			if (max > 0) {
				while (i<max) {
					short leftSample;
					if (leftBuffer != null && i < leftBuffer.length) {
						// Each 16-bit little-endian sample is scaled by its chunk's gain; the sum
						// below is clipped to the 16-bit range.
						leftSample = (short)(((short)((leftBuffer[i] & 0xff) | (leftBuffer[i+1] << 8)))*leftPastBuffer.gain);
					}
					else leftSample = 0;

					short rightSample;
					if (rightBuffer != null && i < rightBuffer.length) {
						rightSample = (short) (((short)((rightBuffer[i] & 0xff) | (rightBuffer[i+1] << 8)))*rightPastBuffer.gain);		
					}
					else rightSample = 0;
					 
					dst.putShort ((short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, leftSample+rightSample)));
					i += 2;
				}

				byte[] buffer = null;
				try {
					buffer = dst.array();

					this.outputFile.write(buffer);
					// Feeds the data and RIFF sizes patched into the header at close.
					this.bytesWritten += buffer.length;
				} catch (IOException e) {
					Log.e("DEBUG","Error occured in updateListener, recording is aborted");
				}
			}

			yield(); // Reduce load
		}
	}

	// File currently being written
	RandomAccessFile outputFile;

	// Stops the thread and waits for it to end
	public void destroy() {
		// Clearing running, then interrupting, ends the loop even while the thread sits in wait().
		this.running = false;
		interrupt ();
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Member variables
	float leftVolume, rightVolume; // Volume of each channel
	private boolean recording = false; // Are newly received buffers being saved
	private boolean running = true;

	Queue<AudioChunk> leftQueue = new LinkedList<AudioChunk>(); // Use to smooth transmission
	Queue<AudioChunk> rightQueue = new LinkedList<AudioChunk>();

	private short channels = (short) 2; // 2 channels
	private int sampleRate = 44100;
	private short bitsPerSample = 16;

	// Methods
	private boolean openWavFile(String fileName) {
		// Writes a 44-byte PCM header. RandomAccessFile writes big-endian, hence reverseBytes for
		// WAV's little-endian fields. Returns false if the file cannot be created or written.
		boolean ret = true;
		try {
			this.outputFile = new RandomAccessFile (fileName, "rw");

			// Set file length to 0, to prevent unexpected behavior in case the file already existed
			this.outputFile.setLength(0);

			this.outputFile.writeBytes("RIFF"); // Write header GROUP_ID = RIFF
			this.outputFile.writeInt(0); // Placeholder for the file size, written on file close
			this.outputFile.writeBytes("WAVE"); // WAVE fileformat

			// Write "fmt" subchunk
			this.outputFile.writeBytes("fmt ");
			this.outputFile.writeInt(Integer.reverseBytes(16)); // Subchunk1Size is 16 for PCM
			this.outputFile.writeShort(Short.reverseBytes((short)1)); // AudioFormat is PCM (0x01)
			this.outputFile.writeShort(Short.reverseBytes(this.channels)); // Write number of channels

			this.outputFile.writeInt(Integer.reverseBytes(this.sampleRate)); // Sample rate: 44100
			this.outputFile.writeInt(Integer.reverseBytes(this.sampleRate*this.bitsPerSample*this.channels/8)); // ByteRate=SampleRate * NumChannels * BitsPerSample/8: 176400
			this.outputFile.writeShort(Short.reverseBytes((short) (this.channels*this.bitsPerSample/8))); // BlockAlign = (NumChannels * BitsPerSample/8): 4

			this.outputFile.writeShort(Short.reverseBytes(this.bitsPerSample)); // BitsPerSample=16: 16
			this.outputFile.writeBytes("data"); // Write subchunk header "data"
			this.outputFile.writeInt(0); // Placeholder for the data size, written on file close

			// Reset here so the sizes patched at close count only this file.
			this.bytesWritten = 0;
		}
		catch (Exception e) {
			if (e.getMessage () != null){
				Log.e("DEBUG", e.getMessage());
			}
			else Log.e("DEBUG", "Unknown error occured in prepare()");
			ret = false;
		}
		return ret;
	}

	private int bytesWritten; // Total bytes written
	private boolean finishing = false; // Is finishing recording and cleanup occurring

	public final void startRecording(){

		// A second call while recording keeps the current file.
		if (this.recording) ; // Already recording
		else {
			// The previous file is closed first, with the chunks still queued for it.
			synchronized (this) { while (this.finishing) try { wait(); } catch (InterruptedException e) { e.printStackTrace(); } }
			// Reset buffers and variables
			this.leftQueue.clear();
			this.rightQueue.clear();
			this.finishing = false;

			String output = null;

			Calendar c = Calendar.getInstance();

			try {
				// Fields are not zero-padded: 9:05:07.042 on day 3 of month 11 gives "9h5m7s42_311"
				// followed by the year.
				String currentTime = c.get (Calendar.HOUR_OF_DAY) + 
						"h" +
						c.get(Calendar.MINUTE) +
						"m" +
						c.get(Calendar.SECOND) +
						"s" +
						c.get(Calendar.MILLISECOND) +
						"_" +
						c.get(Calendar.DATE) +
						(c.get(Calendar.MONTH) + 1) + // Range is 0-11
						c.get(Calendar.YEAR);
				// The djstudio folder must already exist; otherwise opening fails and recording
				// does not start.
				output = Environment.getExternalStorageDirectory().getAbsolutePath() + 
						"/djstudio" + 
						"/" + 
						"record_" + currentTime +
						".wav";
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			if (output == null) ; // No output path
			else {
				synchronized (this) {
					// Opening and setting recording under the lock, then notifying, moves the idle
					// thread into the write path.
					if (openWavFile(output)) {
						this.recording = true;
						notify();
					}
				}
			}
		}
	}

	// Callback from the waveform update
	@Override
	public final void onLevelChanged (int channel, float peakLevel) {
		// Channel 1 is left and 2 is right; other channel numbers are ignored.
		if (channel == 1) this.leftVolume = peakLevel;
		else if (channel == 2) this.rightVolume = peakLevel;
	}

	@Override
	public final void onWaveformData (ByteBuffer buffer, int channel, float volume, int samplingRate) {

		if (this.recording) {
			try {

				// Buffer queues are populated
				synchronized (this) {
					// The chunk keeps the caller's ByteBuffer itself, so its contents must stay
					// intact until the thread writes them.
					if (channel == 1) this.leftQueue.add(new AudioChunk (this, buffer, volume, samplingRate));
					else if (channel == 2) this.rightQueue.add (new AudioChunk (this, buffer, volume, samplingRate));
					synchronized (this) {notify();}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopRecording () {
		if (this.recording == false) ; // Not recording
		else {
			// Once the queues drain, the thread sees finishing, patches the header and closes the
			// file.
			this.recording = false;
			this.finishing = true;

			synchronized (this) { // In case thread is sleeping, wake up to dispose of resources
				notify();
			}
		}
	}

	public boolean isRecording() {
		return this.recording;
	}
}
