package com.dorbeza.djstudiodemo;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output for the host (named in robolectric.properties, so every test shares
 * one configuration): Robolectric's AudioTrack reports a native output rate of 0 Hz, a device one
 * of its mixer, here 44100 Hz.
 */
@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {
    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return 44100;
    }
}
