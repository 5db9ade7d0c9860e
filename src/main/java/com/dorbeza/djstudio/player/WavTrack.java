/*
 * Plays a 16-bit PCM WAV file on one deck by copying its data chunk to a streaming AudioTrack from
 * a background loop. The constructor parses the chunk headers, prepares the AudioTrack and buffer,
 * then starts the loop. That order matters because prepare() needs the rate and channel count.
 * Other threads change the volatile state and running flags and the read position, which the
 * object's lock guards against the loop. The loop itself closes the file and releases the
 * AudioTrack once running turns false.
 */
package com.dorbeza.djstudio.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dorbeza.djstudio.utils.BpmStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays a 16-bit PCM WAV file: streams its data to an AudioTrack from its own thread, which the
 * constructor starts after prepare(), as Mpg123Track does for an MP3.
 */
public final class WavTrack extends Track implements Runnable {
    private RandomAccessFile input;
    private AudioTrack audioTrack;
    private int sampleRate;
    private int channelCount;
    private long dataStart;
    private long dataLength;
    /** Read position in bytes from the start of the data. */
    private long readPosition;
    private byte[] pcmBuffer;
    /**
     * Volatile because the loop reads what other threads set.
     */
    private volatile int state = STATE_IDLE;
    private volatile boolean running = true;

    TrackListener trackListener;

    public WavTrack(final Context context, final String path, final int deckId) throws IOException {
        this.deckId = deckId;
        this.context = context;
        file = new File(path);
        input = new RandomAccessFile(file, "r");
        // readHeader closes the file itself before throwing, so a rejected file leaves nothing
        // open.
        readHeader();
        bpm = BpmStore.readBpm(file);
        prepare();
        start();
    }

    private void readHeader() throws IOException {
        byte[] chunk = new byte[8];
        // Skips the 12-byte RIFF header; after that, each 8-byte chunk header gives a four-letter
        // id and an unsigned little-endian size.
        input.seek(12);
        int bits = 0;
        while (input.read(chunk) == 8) {
            long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
            String id = new String(chunk, 0, 4, "US-ASCII");
            if ("fmt ".equals(id)) {
                byte[] fmt = new byte[16];
                input.readFully(fmt);
                ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                channelCount = b.getShort(2);
                sampleRate = b.getInt(4);
                bits = b.getShort(14);
                // Only 16 bytes of fmt were read, so the rest of the chunk and its pad byte are
                // skipped.
                input.seek(input.getFilePointer() + size - 16 + (size & 1));
            } else if ("data".equals(id)) {
                dataStart = input.getFilePointer();
                // Clamped to what the file holds, so a declared size beyond the file's end can't
                // drive reads past it.
                dataLength = Math.min(size, input.length() - dataStart);
                break;
            } else {
                input.seek(input.getFilePointer() + size + (size & 1));
            }
        }
        // dataStart stays 0 when no data chunk was found.
        if (bits != 16 || channelCount < 1 || channelCount > 2 || sampleRate <= 0 || dataStart == 0) {
            input.close();
            throw new IOException("Not a 16-bit PCM WAV file");
        }
    }

    @Override
    protected final void prepare() {
        super.prepare();
        int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2, AudioTrack.MODE_STREAM);
        // Reused for every read and holds 1024 sample frames, e.g. 4096 bytes for stereo.
        pcmBuffer = new byte[1024 * channelCount * 2];
        state = STATE_READY;
    }

    @Override
    public final void setPitch(final float pitch) {
        if (audioTrack != null) {
            // Pitch scales the output rate, with a floor of a twentieth of the file's rate, e.g.
            // 44100 Hz at pitch 0.02 gives 882, raised to 2205.
            audioTrack.setPlaybackRate(Math.max((int) (sampleRate * pitch), sampleRate / 20));
        }
    }

    @Override
    public final void setVolume(final float left, final float right) {
        peakVolume = Math.max(left, right);
        if (audioTrack != null) {
            audioTrack.setStereoVolume(left, right);
        }
    }

    @Override
    public final void seekTo(int position) {
        // Clamped to 0..duration ms. The byte offset is ms * rate / 1000 sample frames times frame
        // size, e.g. 1500 ms at 44100 Hz stereo gives 66150 * 4 = 264600, which is always frame
        // aligned.
        position = Math.max(0, Math.min(position, getDuration()));
        super.seekTo(position);
        // Locked so the position can't change between the loop's seek and its read.
        synchronized (this) {
            readPosition = (long) position * sampleRate / 1000 * channelCount * 2;
        }
    }

    @Override
    public final void onPlaybackUpdate(int position, float level, float faderLevel) {
        this.gain = Math.abs(level);
        this.position = position;
        if (waveformListener != null) {
            waveformListener.onLevelChanged(deckId, gain);
        }
        // A zero level pauses the track; past the end, a playing track runs on until the reader
        // meets the end of the data and reports it. A level other than the fader level is a
        // scratch and seeks.
        if (level != 0 && position <= getDuration()) {
            startPlayback();
            if (gain != faderLevel) {
                seekTo(position);
            }
            setPitch(gain);
        } else if (level == 0) {
            state = STATE_PAUSED;
        }
    }

    @Override
    public final void setCompletionListener(TrackListener listener) {
        this.trackListener = listener;
    }

    @Override
    public final void startPlayback() {
        // A stopped or released track never restarts, because running stays false.
        if (state != STATE_PLAYING && running) {
            state = STATE_PLAYING;
            if (audioTrack != null) {
                audioTrack.play();
            }
        }
    }

    @Override
    public final void pause() {
        state = STATE_PAUSED;
    }

    /**
     * Ends the playing thread: this track cannot be restarted.
     */
    @Override
    public final void stopPlayback() {
        running = false;
        state = STATE_STOPPED;
        if (audioTrack != null) {
            audioTrack.stop();
        }
    }

    @Override
    public final int getPosition() {
        // Bytes become sample frames and then ms, e.g. 264600 bytes at 44100 Hz stereo gives 1500.
        return (int) (readPosition / (channelCount * 2) * 1000 / sampleRate);
    }

    @Override
    public final int getDuration() {
        return (int) (dataLength / (channelCount * 2) * 1000 / sampleRate);
    }

    @Override
    public final int getPlayerState() {
        return state;
    }

    @Override
    public final void release() {
        // Only ends the loop; the loop then closes the file and releases the AudioTrack.
        running = false;
    }

    @Override
    public final void run() {
        while (running) {
            if (state != STATE_PLAYING) {
                try {
                    // Idle states poll every 100 ms; an interrupt ends the thread through the same
                    // cleanup.
                    sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            // The held loop takes precedence over the loop between loop-in and loop-out.
            if (loopEnabled) {
                if (getPosition() > cueLimit) seekTo(cuePosition);
            } else if (autoCue && getPosition() > seekThreshold) {
                seekTo(seekTarget);
            }
            int read = 0;
            try {
                synchronized (this) {
                    if (readPosition < dataLength) {
                        // Seeks before each read because seekTo may have moved readPosition since
                        // the last one. Reads stop at dataLength, so chunks after the data are
                        // never played.
                        input.seek(dataStart + readPosition);
                        read = input.read(pcmBuffer, 0, (int) Math.min(pcmBuffer.length, dataLength - readPosition));
                        if (read > 0) readPosition += read;
                    }
                }
            } catch (IOException e) {
                // A failed read leaves read at 0, which the code below treats as the end of the
                // data.
                e.printStackTrace();
            }
            if (read > 0) {
                // In stream mode write blocks until the data is queued, which paces this loop to
                // playback speed.
                audioTrack.write(pcmBuffer, 0, read);
                if (waveformListener != null) {
                    // A copy, since the next read overwrites pcmBuffer.
                    ByteBuffer chunk = ByteBuffer.allocate(read).order(ByteOrder.LITTLE_ENDIAN);
                    chunk.put(pcmBuffer, 0, read);
                    chunk.flip();
                    waveformListener.onWaveformData(chunk, deckId, peakVolume, sampleRate);
                }
            } else {
                // End of the data: the platter is set to the end, so it restarts nothing.
                state = STATE_STOPPED;
                seekTo(getDuration());
                if (trackListener != null) {
                    trackListener.onTrackEnded(this);
                    // With a listener, the track waits paused at its end; without one, it stays
                    // stopped unless auto cue restarts it from 0.
                    state = STATE_PAUSED;
                }
                if (autoCue) {
                    seekTo(0);
                    startPlayback();
                }
            }
        }
        // Runs on this thread once the loop ends, whether through release(), stopPlayback() or an
        // interrupt.
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (audioTrack != null) {
            audioTrack.release();
        }
    }
}
