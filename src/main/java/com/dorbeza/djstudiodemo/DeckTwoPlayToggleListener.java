/*
 * Handles the deck two play toggle. With no track loaded, it unchecks the toggle and moves the
 * crossfader to 0. Otherwise it mirrors the toggle into deck2Playing, resets the jog view and
 * starts or stops its scratch. Only when pref_enableJNI is false does it also start or pause
 * player2 directly, based on the track's current state.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;
import com.dorbeza.djstudio.player.Track;

final class DeckTwoPlayToggleListener implements View.OnClickListener {
    TwinTurnTableActivity activity;


    DeckTwoPlayToggleListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }


    public final void onClick(View view) {
        if (activity.turnTableService != null) {
            if (activity.turnTableService != null) {
                if (activity.turnTableService.player2 == null) { // no song, cannot enable play
                    activity.playToggle2.setChecked(false);
                    // With no track on deck two, the crossfader goes to 0, the opposite end from
                    // the 100 used by deck one's listener.
                    activity.turnTableService.moveCrossfader(0);
                } else activity.turnTableService.deck2Playing = activity.playToggle2.isChecked();
            }
            if (activity.turnTableService.player2 != null) {
                // Reset runs on every click with a loaded track, before the scratch starts or
                // stops.
                activity.jogView2.reset();

                if (activity.playToggle2.isChecked()) {
                    activity.jogView2.startScratch();
                    // The preference defaults to true, so a missing key or null prefs skips direct
                    // playback and only the jog view changes here.
                    if (activity.prefs != null && !activity.prefs.getBoolean("pref_enableJNI", true)) {
                        // Starts only from stopped, paused or ready, so a click while the track is
                        // already playing, or in any other state, does not restart it.
                        if (activity.turnTableService.player2.getPlayerState() == Track.STATE_STOPPED || activity.turnTableService.player2.getPlayerState() == Track.STATE_PAUSED || activity.turnTableService.player2.getPlayerState() == Track.STATE_READY) {
                            activity.turnTableService.player2.startPlayback();
                        }
                    }
                } else {
                    activity.jogView2.stopScratch();
                    if (activity.prefs != null && !activity.prefs.getBoolean("pref_enableJNI", true)) {
                        // Pauses only a track that is currently playing.
                        if (activity.turnTableService.player2.getPlayerState() == Track.STATE_PLAYING) {
                            activity.turnTableService.player2.pause();
                        }
                    }
                }
            }
        }
    }
}
