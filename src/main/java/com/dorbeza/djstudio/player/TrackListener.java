/*
 * Callback a track uses to report that playback has reached the end.
 */
package com.dorbeza.djstudio.player;

public interface TrackListener {
    void onTrackEnded(Track track);
}
