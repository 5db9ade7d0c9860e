/*
 * Checks the turntable's call buttons against the service's sample list. Three samples from
 * differently named files are handed to the service and a track called song is played on deck 1.
 * Pressing deck 1's button must give a player only to song_call.wav and set the service's static
 * sampleLoaded flag; releasing it must clear both. Deck 2's button, with no track on that deck,
 * starts nothing.
 */
package com.dorbeza.djstudiodemo;

import static com.dorbeza.djstudiodemo.AutomixTest.audio;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.dorbeza.djstudio.model.Sample;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.TimeFormatter;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallButtonTest {

    private static void touch(View v, int action) {
        // Both event times are 0 and the point is (1, 1) inside the view; the event goes through
        // the view's own touch handling, as a finger would.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void pressingPlaysTheSamplesNamedAfterTheDecksTrackAndReleasingStopsThem() throws Exception {
        Host host = new Host();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        TurnTableService service = host.service();
        Sample call = new Sample(new File(audio("song_call.wav")));
        Sample other = new Sample(new File(audio("kick.wav")));
        Sample otherGroup = new Sample(new File(audio("song bpm_intro.wav")));
        ArrayList<Sample> samples = new ArrayList<Sample>();
        samples.add(call);
        samples.add(other);
        samples.add(otherGroup);
        service.setSamples(samples);
        com.dorbeza.djstudio.model.Track song = TimeFormatter.readTrack(host.app, new File(audio("song.wav")));
        song.deck = 1;
        service.playTrack(song);
        // playTrack's effect is awaited by polling for up to 10 s until deck 1 has a player and
        // holds this exact track object.
        assertTrue(AutomixTest.until(host, () -> service.player1 != null && service.track1 == song));

        touch(tta.callButton1, MotionEvent.ACTION_DOWN);
        assertTrue(call.player.isPlaying());
        // The other two samples must still have no player after the press: neither kick.wav nor
        // "song bpm_intro.wav" is started.
        assertNull(other.player);
        assertNull(otherGroup.player);
        assertTrue(TurnTableService.sampleLoaded);
        touch(tta.callButton1, MotionEvent.ACTION_UP);
        // Release clears the sample's player, not only pauses it.
        assertNull(call.player);
        assertFalse(TurnTableService.sampleLoaded);

        // Deck 2 holds no track: its call button plays nothing.
        touch(tta.callButton2, MotionEvent.ACTION_DOWN);
        assertNull(call.player);
        assertFalse(TurnTableService.sampleLoaded);
    }
}
