/*
 * Decodes a file with a native decoder and streams the PCM to an AudioTrack from this track's own
 * thread. The constructor reads preferences, builds the decoder, throws InstantiationException if
 * it fails, and then calls prepare and starts the thread. run() loops while running is true: when
 * the state is playing it reads one buffer and writes it to the output, and in any other state it
 * sleeps 100 ms. The control methods mostly just change state, pitch (as playback rate) or decoder
 * position, and the loop picks those changes up. Stopping or releasing ends the loop, and run()
 * then closes the decoder.
 */
package com.dorbeza.djstudio.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorbeza.djstudio.decoder.Mpg123Decoder;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.BpmStore;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Mpg123Track extends Track implements Runnable
{
    private Mpg123Decoder decoder;
    private AudioTrack audioTrack;
    private int outputRate;
    private int sampleRate;
    private int channelConfig;
    private int channelCount;
    private int audioFormat;
    private int minBufferSize;
    private int state;
    
    /**
     * Volatile because stopPlayback and release clear it from other threads while run() polls it.
     */
    private volatile boolean running;
    private boolean waveformEnabled;
    private boolean scratchPaused;
    /**
     * Frames per read. pcmBuffer holds bufferFrames × channels shorts.
     */
    private int bufferFrames;
    
    TrackListener trackListener;
    private float durationSec;
    
    int decodeMode;
    int outputMode;
    
    private short[] pcmBuffer;

    static {
        // Loads the native decoder library once, when the class is first used.
        System.loadLibrary("audio-jni");
    }

    public Mpg123Track(final Context context, final String path, final int deckId) throws InstantiationException
    {
    	outputRate = 44100;
    	channelConfig = AudioFormat.CHANNEL_IN_LEFT | AudioFormat.CHANNEL_IN_RIGHT;
    	audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    	state = STATE_IDLE;
    	bufferFrames = 1024;
    	running = true;
    	waveformEnabled = false;
    	scratchPaused = false;
        decodeMode = 0;
        outputMode = 1;
        
        // Scratch mode gives the decoder a per-deck file and uses a larger buffer in prepare.
        scratchEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_enableScratch", false);
        waveformEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_enableWF", true);
        
        this.deckId = deckId;
        this.context = context;

        file = new File(path);
        if (file.exists())
        {
        	bpm = BpmStore.readBpm(file);
            // Beat scanning runs only when no stored BPM exists, the device has at least two
            // cores, and the waveform is enabled.
            boolean scanBeat = bpm <= 0 && TurnTableService.countCpuCores() >= 2 && waveformEnabled;
            try {
				if (scratchEnabled) {
					// For deck 1 the path is <filesDir>/juggler1.bin. run() deletes this file when
					// the loop ends.
					decoder = new Mpg123Decoder(path, context.getFilesDir() + "/juggler" + deckId + ".bin", scanBeat);
				} else {
					decoder = new Mpg123Decoder(path, null, scanBeat);
				}
			} catch (Throwable e) {
                decoder = null;
			}
        }
        if (decoder == null)
        {
        	state = STATE_ERROR;
            throw new InstantiationException("Cound not create a player with this file. This file may not be 16bit encoded.");
        }
        // prepare must come before start(), because run() captures audioTrack once when the new
        // thread begins.
        prepare();
        start();
    }

    @Override
    public final int setEqualizerGain(int band, double gain) {
    	// Returns 0 until both the output and the decoder exist.
    	if ((audioTrack == null) || decoder == null)
            return 0;
    	
    	return decoder.setEqualizerGain(band, gain);
    }

    @Override
    protected final void prepare()
    {
        super.prepare();
        durationSec = decoder.getDuration();
        sampleRate = decoder.getSampleRate();
        channelCount = decoder.getChannelCount();
        // A BPM found by the decoder replaces the stored one and is written back to the store.
        if (decoder.getBeatsPerMinute() > 0) {
        	bpm = (int)decoder.getBeatsPerMinute();
        	BpmStore.writeBpm(context, file, bpm);
        }
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        
        try {
            channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO: AudioFormat.CHANNEL_OUT_MONO;
            // A non-positive decoder rate falls back to the device's native output rate.
            if (sampleRate <= 0) {
                sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
            }
            outputRate = sampleRate;
            // The minimum buffer is measured at the native rate. The AudioTrack below is given
            // twice that size.
            minBufferSize = AudioTrack.getMinBufferSize(AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC), channelConfig, audioFormat);
            
            if (this.scratchEnabled) {
            	// With stereo, 3072 frames make a pcmBuffer of 6144 shorts, and 1024 frames make
            	// 2048.
            	bufferFrames = 3072;
            } else {
            	bufferFrames = 1024;
            }
            pcmBuffer = new short[bufferFrames * decoder.getChannelCount()];
            
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, minBufferSize * 2, AudioTrack.MODE_STREAM);

            // Starting the playback rate at the sample rate means pitch 1.0.
            audioTrack.setPlaybackRate(outputRate);
            seekTo(0);
            state = STATE_READY;
            
            // Runs after audioTrack exists, so setEqualizerGain reaches the decoder and sets each
            // of the 32 bands to 1.0.
            for (int i = 0; i < 32; i++) {
                setEqualizerGain(i, 1.0);
            }
        } catch (Throwable ex) {
            Log.e("AudioTrack", "Playback Failed");
            ex.printStackTrace();
        }
    }

    @Override
    public final void setPitch(final float pitch)
    {
        // rate = sampleRate × pitch, floored at one twentieth of the native rate. For example,
        // 44100 × 0.02 = 882, which a 48000 Hz device raises to 2400. Negative pitches are floored
        // the same way.
        int newRate = (int) (sampleRate * pitch);
        newRate = newRate < (AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) / 20) ?
                AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) / 20 : newRate;

        outputRate = newRate;
        try
        {
            if (audioTrack != null)
                audioTrack.setPlaybackRate(outputRate);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
	@Override
	public final void setVolume(final float left, final float right)
    {
        // peakVolume is later passed to the waveform listener with each buffer.
        peakVolume = Math.max(left, right);
        try
        {
            if (audioTrack != null)
                audioTrack.setStereoVolume(left, right);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
	@Override
	public final void seekTo(int position)
    {
        if (this.audioTrack == null || this.decoder == null || this.state == Track.STATE_IDLE)
            return;
        if (position <= 0)
            position = 0;
        if (position >= this.getDuration())
            position = this.getDuration();

        super.seekTo(position);
        try
        {
			// Converts milliseconds to samples. At 44100 Hz that is 44.1 samples per ms, so 2000
			// ms becomes sample 88200.
			float samplesPerMs = this.sampleRate * 1.0f / 1000.0f;
            int sampleOffset = (int) (position * samplesPerMs);
			// When stopped, only the recorded position changes and the decoder stays where it is.
			if (this.state != Track.STATE_STOPPED) {
				this.decoder.seek(sampleOffset);
			}
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
	@Override
	public final void onPlaybackUpdate(int position, float level, float faderLevel)
    {
        super.onPlaybackUpdate(position, level, faderLevel);
        // gain is the absolute level. It drives both the waveform level and the pitch below.
        this.gain = Math.abs(level);
        this.position = position;
        
		if (this.waveformListener != null) {
			this.waveformListener.onLevelChanged(this.deckId, this.gain);
		}

        // A zero level pauses the track. Past the end, a playing track runs on until the reader
        // meets the end of the data and reports it.
        if (level != 0 && this.position <= this.getDuration())
        {
            startPlayback();
			// When gain differs from faderLevel, the recorded position is pushed to the decoder.
			// When they match in scratch mode, the touch ends and pitch returns to 1.0.
			if (this.gain != faderLevel) {
				this.seekTo(this.position); // Seeking
			} else {
				if ((this.decoder != null) && this.scratchEnabled) {
					this.decoder.endTouch();
					scratchPaused = true;
				}
			}

            // Pitch follows gain unless a scratch touch has ended. For example, gain 0.8 plays at
            // 0.8 × sampleRate.
            if (this.scratchEnabled && this.scratchPaused) {
                this.setPitch(1.0f);
			} else if (!this.scratchEnabled || (this.scratchEnabled && !this.scratchPaused)) {
                this.setPitch(this.gain);
			}
        } else if (level == 0) {
			// Pause Sequence.
			this.state = STATE_PAUSED;
		}
	}
    
	@Override
	public final void setCompletionListener(TrackListener listener)
    {
        this.trackListener = listener;
    }

	@Override
	public final void markStopped()
    {
        super.markStopped();
    }

    @Override
	public final void markStarted() {
    	super.markStarted();
		// Starting a touch clears scratchPaused, so pitch follows gain again on the next update.
		if ((this.decoder != null) && this.scratchEnabled) {
			this.decoder.startTouch();
			this.scratchPaused = false;
		}
    }

    @Override
	public final void setEffectEnabled(final boolean enabled) {
    	super.setEffectEnabled(enabled);
    	if (decoder != null) {
    	    // Effect type 0 is sent when the effect is off. Depth and amount are forwarded either
    	    // way.
    	    decoder.setEffect(effectEnabled ? effectType : 0, effectDepth, effectAmount);
    	}
    }

    @Override
	public final void startPlayback()
    {
        // The state becomes playing even with no output, because the run loop reads that field to
        // start decoding.
        if (this.state != STATE_PLAYING)
        {
            this.state = STATE_PLAYING;
            try
            {
                if (audioTrack != null)
                    audioTrack.play();
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
	public final void pause()
    {
        // Only the state changes. The loop stops writing and sleeps, but the AudioTrack itself is
        // not paused.
        this.state = STATE_PAUSED;
    }
    
	@Override
	public final void stopPlayback()
    {
		// Clearing running ends run(), which then closes the decoder and releases the output.
		this.running = false;
        this.state = STATE_STOPPED;
        try {
			if (audioTrack != null) {
				audioTrack.stop();
			}
		} catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

	@Override
	public final int getPosition()
    {
        // Reports 0 unless playing, paused or in error. Samples are converted back to ms, so 88200
        // / 44.1 = 2000.
        if (audioTrack == null || decoder == null || this.state == Track.STATE_IDLE || 
        		this.state == Track.STATE_READY || this.state == Track.STATE_STOPPED)
            return 0;
        return (int) (decoder.getPosition() * 1.0f / (this.sampleRate * 1.0f / 1000.0f));
    }
    
	@Override
	public final int getDuration()
    {
        // Seconds to milliseconds: 183.5 s becomes 183500.
        return (int)(durationSec * 1000);
    }
    
	@Override
	public final int getPlayerState()
    {
        return this.state;
    }

    @Override
    public final void release()
    {
        // Only ends the loop, and run() then closes the decoder and releases the AudioTrack.
        this.audioTrack = null;
        this.running = false;
    }
    
	@Override
	public final void run()
    {
		// The output is captured once. release() nulls the field, but the loop keeps using this
		// local and releases it at exit.
		final AudioTrack output = this.audioTrack;
		while (this.running && this.decoder != null)
        {
        	if (scratchEnabled){
                // Scratch refresh runs on every pass, paused or not.
                this.decoder.refresh();
        	}
        	if (this.state == STATE_IDLE || this.state == STATE_READY ||
        		this.state == STATE_PAUSED || this.state == STATE_STOPPED)
        	{
        		try {
					// Non-playing states poll every 100 ms.
					sleep(100);
					yield();
				} catch (Exception e) {
	                e.printStackTrace();
				}
        		continue;
        	} else if (this.state == STATE_PLAYING)
        	{
				// Looping jumps back to cuePosition once past cueLimit. Otherwise autoCue jumps to
				// seekTarget once past seekThreshold.
				if (loopEnabled) {
					if (getPosition() > cueLimit){
						seekTo(cuePosition);
					}
				} else if (autoCue && getPosition() > seekThreshold) {
                	seekTo(seekTarget);
                }
                
                // Read and Playback.
                if (this.decoder.read(this.pcmBuffer) > 0) {
                   	state = STATE_PLAYING;
                	// Playback
                	output.write(this.pcmBuffer, 0, this.bufferFrames * decoder.getChannelCount());

                	// Feed the waveform listener.
                    if (this.waveformListener != null) {
                        // Copies the samples as little-endian bytes, two per short, for the
                        // listener.
                        ByteBuffer byteBuf = ByteBuffer.allocate(this.pcmBuffer.length * 2);
                        byteBuf.order(ByteOrder.LITTLE_ENDIAN);
                        byteBuf.asShortBuffer().put(this.pcmBuffer);
                        this.waveformListener.onWaveformData(byteBuf, this.deckId, peakVolume, sampleRate);
                    }
                    continue;
                } else {
                    // End of stream reached: the platter is set to the end, so it restarts nothing.
                	state = STATE_STOPPED;
                	// The state is stopped at this point, so this seek only records the end
                	// position.
                	seekTo(getDuration());

                    if (this.trackListener != null) {
                        this.trackListener.onTrackEnded(this);
                        // With a listener the state becomes paused, so the loop keeps polling
                        // instead of treating the track as stopped.
                        state = Track.STATE_PAUSED;
                    }

                    // autoCue seeks to 0 and sets the state to playing again.
                    if (autoCue) {
                        this.seekTo(0);
                        startPlayback();
                    }
                }
        	}
        }

        // Runs once the loop ends. It closes the decoder, releases the captured output, and
        // deletes the scratch file.
        this.decoder.close();
        if (output != null) output.release();
        if (this.scratchEnabled) {
        	File touchBin = new File(this.context.getFilesDir() + "/juggler" + deckId + ".bin");
        	if (touchBin.exists()){
        		touchBin.delete();
        	}
        }
    }
}
