/*
 * Handles the deck one play toggle. With no track loaded, it unchecks the toggle and moves the
 * crossfader to 100. Otherwise it mirrors the toggle into deck1Playing, resets the jog view and
 * starts or stops its scratch. Only when pref_enableJNI is false does it also start or pause
 * player1 directly, based on the track's current state.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;
import com.dorbeza.djstudio.player.Track;

final class DeckOnePlayToggleListener implements View.OnClickListener {
    TwinTurnTableActivity activity;

    DeckOnePlayToggleListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (activity.turnTableService != null) {
            if (activity.turnTableService != null) {
                if (activity.turnTableService.player1 == null) { // no song, cannot enable play
                    activity.playToggle1.setChecked(false);
                    // With no track on deck one, the crossfader goes to 100, the opposite end from
                    // the 0 used by deck two's listener.
                    activity.turnTableService.moveCrossfader(100);
                } else activity.turnTableService.deck1Playing = activity.playToggle1.isChecked();
            }
            if (activity.turnTableService.player1 != null) {
                // Reset runs on every click with a loaded track, before the scratch starts or
                // stops.
                activity.jogView1.reset();

                if (activity.playToggle1.isChecked()) {
                    activity.jogView1.startScratch();
                    // The preference defaults to true, so a missing key or null prefs skips direct
                    // playback and only the jog view changes here.
                    if (activity.prefs != null && !activity.prefs.getBoolean("pref_enableJNI", true)) {
                        // Starts only from stopped, paused or ready, so a click while the track is
                        // already playing, or in any other state, does not restart it.
                        if (activity.turnTableService.player1.getPlayerState() == Track.STATE_STOPPED || activity.turnTableService.player1.getPlayerState() == Track.STATE_PAUSED || activity.turnTableService.player1.getPlayerState() == Track.STATE_READY) {
                            activity.turnTableService.player1.startPlayback();
                        }
                    }
                } else {
                    activity.jogView1.stopScratch();
                    if (activity.prefs != null && !activity.prefs.getBoolean("pref_enableJNI", true)) {
                        // Pauses only a track that is currently playing.
                        if (activity.turnTableService.player1.getPlayerState() == Track.STATE_PLAYING) {
                            activity.turnTableService.player1.pause();
                        }
                    }
                }
            }
        }
    }
}
