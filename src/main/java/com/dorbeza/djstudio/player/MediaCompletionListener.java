/*
 * When the wrapped MediaPlayer finishes, marks the track stopped, notifies its listener if one is
 * set, then pauses the player.
 */
package com.dorbeza.djstudio.player;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final MediaPlayerTrack track;
    MediaCompletionListener(MediaPlayerTrack track) {
        this.track = track;
    }
    @Override
    public final void onCompletion(MediaPlayer mp) {
        track.state = Track.STATE_STOPPED;
        if (this.track.trackListener != null) {
            this.track.trackListener.onTrackEnded(track);
        }
        mp.pause();
    }
}
