package com.dorbeza.djstudiodemo;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's part for AudioTrack: the output plays what was written in real time, a streaming
 * write is taken at once while the track's buffer has room and blocks only until what does not
 * fit has played, so a playing deck's reader runs one buffer ahead of what is heard instead of
 * racing to its end. The output runs at 48000 Hz and the minimum buffer holds 40 ms.
 * Registered for every test and the start runner in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    /** When all that was written so far will have played, in System.nanoTime() terms. */
    private long playedAt;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return 48000;
    }

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate / 25 * channelCount * 2;
    }

    @Implementation
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        pace(size / 2);
        return super.native_write_byte(data, offset, size, format, blocking);
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        pace(size);
        return size;
    }

    private void pace(int samples) {
        long now = System.nanoTime(), frame = 1000000000L / Math.max(1, track.getSampleRate());
        playedAt = Math.max(playedAt, now) + samples / track.getChannelCount() * frame;
        long wait = playedAt - track.getBufferSizeInFrames() * frame - now;
        try {
            if (wait > 0) Thread.sleep(wait / 1000000, (int) (wait % 1000000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
