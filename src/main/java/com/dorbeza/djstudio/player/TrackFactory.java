/*
 * Builds the player for a file from its MIME type. WAV goes to WavTrack. MPEG goes to Mpg123Track
 * when pref_enableJNI is on (the default), otherwise to MediaPlayerTrack, and every other type
 * goes to MediaPlayerTrack. A failure in any constructor is caught and yields null.
 */
package com.dorbeza.djstudio.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class TrackFactory {
    /**
     * The instance holds no state, because create is static.
     */
    private static TrackFactory instance = new TrackFactory();

    public static Track create(final Context context, final String path, final String mimetype, final int deckId) {
        Track t = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            if ("audio/x-wav".equals(mimetype)) {
                t = new WavTrack(context, path, deckId);
            } else if ("audio/mpeg".equals(mimetype)) {
                if (settings.getBoolean("pref_enableJNI", true)) {
                    t = new Mpg123Track(context, path, deckId);
                } else {
                    t = new MediaPlayerTrack(context, path, deckId);
                }
            } else {
                t = new MediaPlayerTrack(context, path, deckId);
            }
        } catch (Throwable e) {
            // Mpg123Track throws when the file is missing or cannot be decoded, so callers must
            // handle a null track.
            t = null;
            e.printStackTrace();
        }
        return t;
    }

    private TrackFactory() {
    }

    public final static TrackFactory getInstance() {
        return TrackFactory.instance;
    }
}
