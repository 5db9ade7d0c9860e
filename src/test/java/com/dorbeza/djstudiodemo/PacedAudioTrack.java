package com.dorbeza.djstudiodemo;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's part for AudioTrack: a streaming write takes as long as its samples last, as a
 * real audio output does, so a playing deck advances in real time instead of racing to its end;
 * the output runs at 48000 Hz.
 * Registered for every test and the start runner in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return 48000;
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
        try {
            Thread.sleep(samples * 1000L / Math.max(1, track.getSampleRate() * track.getChannelCount()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
