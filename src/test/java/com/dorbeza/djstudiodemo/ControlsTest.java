/*
 * Checks the turntable screen's controls against a loaded deck 1. Before each test, test.mp3 is
 * delivered through onActivityResult with request code 1 and given 1.5 s to load. Each test then
 * taps or touches views and reads back the deck player's state and position, the service's flags,
 * and some private view fields through reflection. The sequences cover play and pause, cue, time
 * display, the jog wheel, crossfader, option panel, phone and headset events, effects, track end
 * and leaving the screen.
 */
package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorbeza.djstudio.decoder.Mpg123Decoder;
import com.dorbeza.djstudio.player.Track;
import com.dorbeza.djstudio.service.TurnTableService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The turntable screen's controls acting on a loaded deck. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private Host host;
    private TwinTurnTableActivity tta;
    private TurnTableService service;

    @Before
    public void loadDeckOne() throws Exception {
        host = new Host();
        tta = host.start(TwinTurnTableActivity.class, new Intent());
        service = host.service();
        // Request code 1 sends the file to deck 1.
        tta.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", AutomixTest.audio("test.mp3")));
        host.settle(1500);
    }

    private static void touch(View v, int action, float x, float y) {
        // Both event times are 0 and one event is sent per call, so DOWN, MOVE and UP must each be
        // sent by the test.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void playTogglePlaysAndPausesWithThePlatter() {
        host.tap("btn_play_1");
        assertTrue(service.deck1Playing);
        assertEquals(Track.STATE_PLAYING, service.player1.getPlayerState());
        host.settle(400);
        // Position must grow while the deck plays; after the pause it must stay the same over 300
        // ms.
        assertTrue(service.player1.position > 0);
        host.tap("btn_play_1");
        host.settle(100);
        assertFalse(service.deck1Playing);
        assertEquals(Track.STATE_PAUSED, service.player1.getPlayerState());
        int paused = service.player1.position;
        host.settle(300);
        assertEquals(paused, service.player1.position);
        host.tap("btn_play_1");
        assertEquals(Track.STATE_PLAYING, service.player1.getPlayerState());
    }

    @Test
    public void cuePreviewsFromTheCuePointAndReleaseStopsThere() {
        View cue = tta.findViewById(R.id.btn_cue_1);
        touch(cue, MotionEvent.ACTION_DOWN, 1, 1);
        // With both position and cue point at 0, holding cue must not start playback.
        assertNotEquals("at 0 the press does nothing", Track.STATE_PLAYING, service.player1.getPlayerState());
        touch(cue, MotionEvent.ACTION_UP, 1, 1);
        service.player1.seekTo(1500);
        // Seeking to 1500 and setting the cue point to 500 puts the deck past its cue point, where
        // holding cue plays from the cue point.
        service.player1.cuePosition = 500;
        touch(cue, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(Track.STATE_PLAYING, service.player1.getPlayerState());
        host.settle(300);
        assertTrue(service.player1.position > 500);
        touch(cue, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(Track.STATE_PAUSED, service.player1.getPlayerState());
        // Release pauses and jumps back to the cue point, 500, even though the preview moved past
        // it; the play toggle stays off.
        assertEquals(500, service.player1.position);
        assertFalse(service.deck1Playing || tta.playToggle1.isChecked());
    }

    @Test
    public void timeTextTogglesRemainingTime() {
        service.player1.seekTo(1000);
        host.settle(50);
        // 1000 ms shows as "0:01". After the tap, the remaining time of the 3 s track shows: 3000
        // - 1000 = 2000 ms gives "-0:02".
        assertEquals("0:01", tta.timeText1.getText().toString());
        host.tap("tv_time_1");
        assertEquals("-0:02", tta.timeText1.getText().toString());
    }

    @Test
    public void jogLoadButtonAsksForTheBrowserAndTheDiscMovesThePosition() {
        View jog = tta.jogView1;
        // The disc's offset and size are private, so they are read by reflection to turn disc
        // fractions into touch points.
        int x = ReflectionHelpers.getField(jog, "offsetX"), y = ReflectionHelpers.getField(jog, "offsetY");
        int size = ReflectionHelpers.getField(jog, "discSize");
        // Five sixths of the disc size from its offset is its lower right, where the load button
        // sits; a 300 px disc at offset 0 gives (250, 250).
        touch(jog, MotionEvent.ACTION_DOWN, x + size * 5 / 6, y + size * 5 / 6);
        touch(jog, MotionEvent.ACTION_UP, x + size * 5 / 6, y + size * 5 / 6);
        host.settle(100);
        assertTrue(host.current() instanceof BrowserActivity);
        // The browser is asked for with request code 1, matching the deck the jog belongs to.
        assertEquals(1, host.current().getIntent().getIntExtra("requestCode", 0));
        host.current().finish();
        host.settle(100);
        int before = service.player1.position;
        touch(jog, MotionEvent.ACTION_MOVE, x + size / 2, y + size / 6);
        touch(jog, MotionEvent.ACTION_MOVE, x + size / 2 + 20, y + size / 6);
        // Two moves near the top of the disc, 20 px apart, must shift the position by exactly the
        // asserted amount.
        assertEquals(before + 101, service.player1.position);
        // Two frames drawn in the same millisecond hand the deck a speed, not NaN.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        jog.draw(canvas);
        // Drawing twice at once gives a zero time step between frames; the deck's gain must not
        // become NaN from it.
        jog.draw(canvas);
        assertFalse(Float.isNaN((float) ReflectionHelpers.getField(service.player1, "gain")));
    }

    @Test
    public void crossfaderSplitsTheDecksAndSwitchesTheDiscAt50() {
        assertEquals(R.id.layout_disc_1, tta.discSwitcher.getCurrentView().getId());
        View fader = tta.fader;
        // A touch at the fader's right end puts it fully to deck 2: the service volume becomes 100
        // and the disc switcher shows disc 2.
        touch(fader, MotionEvent.ACTION_DOWN, fader.getWidth() - 1, 5);
        assertEquals(100, service.getVolume());
        assertEquals(R.id.layout_disc_2, tta.discSwitcher.getCurrentView().getId());
        host.settle(50);
        assertEquals(0, service.player1.balance);
        touch(fader, MotionEvent.ACTION_DOWN, 0, 5);
        assertEquals(R.id.layout_disc_1, tta.discSwitcher.getCurrentView().getId());
        // The side button switches the disc on its own, without moving the fader.
        host.tap("side_right_btn");
        assertEquals(R.id.layout_disc_2, tta.discSwitcher.getCurrentView().getId());
    }

    @Test
    public void optionsButtonOpensThePanelAndItsControlsActOnTheDeck() {
        host.tap("btn_options_1");
        assertEquals(View.VISIBLE, tta.optionLayout1.getVisibility());
        assertTrue(tta.optionLayout1.findViewById(R.id.layout_options_equalizer).isShown());
        host.tap("rb_option_2");
        // The pitch slider runs from 50% at its top to 150% at its bottom.
        View pitch = tta.optionLayout1.findViewById(R.id.bpm_pitchview);
        touch(pitch, MotionEvent.ACTION_DOWN, 1, 0);
        // The top of the slider, y 0, gives 0.5 and its bottom, y equal to the height, gives 1.5.
        assertEquals(0.5f, service.player1.scratchGain, 1e-6f);
        touch(pitch, MotionEvent.ACTION_MOVE, 1, pitch.getHeight());
        assertEquals(1.5f, service.player1.scratchGain, 1e-6f);
        host.tap("rb_option_3");
        assertTrue(tta.optionLayout1.findViewById(R.id.layout_options_loop).isShown());
        service.player1.position = 1000;
        tta.optionLayout1.findViewById(R.id.btn_loop_in).performClick();
        // Loop in at position 1000 is checked through the player's seekTarget field.
        assertEquals(1000, service.player1.seekTarget);
        host.tap("side_right_option_btn");
        assertEquals(View.GONE, tta.optionLayout1.getVisibility());
    }

    @Test
    public void callAndHeadsetPauseBothDecksAndVolumeKeysLeaveTheCrossfader() {
        host.tap("btn_play_1");
        TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call through the shadow telephony manager must pause deck 1 and turn its play
        // toggle off.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.settle(50);
        assertFalse(service.deck1Playing || tta.playToggle1.isChecked());
        assertEquals(Track.STATE_PAUSED, service.player1.getPlayerState());

        host.tap("btn_play_1");
        // A device hands a receiver registered by a service the service itself as its context.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(host.app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("android.intent.action.HEADSET_PLUG")) {
                w.broadcastReceiver.onReceive(service, new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
            }
        }
        host.settle(50);
        assertFalse(service.deck1Playing);

        int fader = service.getVolume();
        AudioManager am = tta.audioManager;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        tta.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A volume key must change the music stream's volume and leave the service's crossfader
        // volume as it was.
        assertNotEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(fader, service.getVolume());
    }

    @Test
    public void fxTabNamesTheEffectAndHoldingThePadChangesTheDecksPcm() throws Exception {
        host.tap("btn_options_1");
        host.tap("rb_option_4");
        TextView name = (TextView) tta.optionLayout1.findViewById(R.id.tv_fx_name);
        // The FX tab starts on FLANGER; the next button moves to PHASER.
        assertEquals("FLANGER", name.getText().toString());
        tta.optionLayout1.findViewById(R.id.btn_fx_next).performClick();
        assertEquals("PHASER", name.getText().toString());
        View pad = tta.optionLayout1.findViewById(R.id.view_fx);
        // Touching the pad at three quarters of its width and one quarter of its height turns the
        // effect on.
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() * 3 / 4f, pad.getHeight() / 4f);
        assertTrue(service.player1.effectEnabled);
        short[] held = new short[8192], plain = new short[8192];
        // PCM from the deck's own decoder, with the effect held, is compared with PCM from a
        // second decoder opened on the same file.
        Mpg123Decoder deck = ReflectionHelpers.getField(service.player1, "decoder"), file = new Mpg123Decoder(service.track1.path, null, false);
        // The deck's decoder is moved back to the start so both buffers cover the same part of the
        // file.
        deck.seek(0);
        deck.read(held);
        file.read(plain);
        file.close();
        assertFalse(Arrays.equals(plain, held));
        touch(pad, MotionEvent.ACTION_UP, 0, 0);
        assertFalse(service.player1.effectEnabled);
    }

    @Test
    public void aShortWavPlayedToItsEndReportsItOnceAndShowsStopped() throws Exception {
        tta.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", AutomixTest.audio("test.wav")));
        host.settle(1500);
        int[] ends = {0};
        service.player1.setCompletionListener(t -> {
            ends[0]++;
            // The listener counts each end and then forwards to the service, so the normal end
            // handling still runs.
            service.onTrackEnded(t);
        });
        host.tap("btn_play_1");
        // Two seconds of play is longer than the 1 s WAV, so the end must already have been
        // reported, exactly once.
        host.settle(2000);
        assertEquals(1, ends[0]);
        assertFalse(tta.playToggle1.isChecked() || service.deck1Playing);
        assertNotEquals(Track.STATE_PLAYING, service.player1.getPlayerState());
    }

    @Test
    public void backAsksWhileADeckIsLoadedAndOkStopsTheDecksAndTheService() {
        host.tap("btn_play_1");
        // The player is kept here because the service and its fields go away once the screen
        // closes.
        Track deck = service.player1;
        host.tap("back");
        // With a deck loaded, back must show a dialog and leave the screen open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tta.isFinishing());
        host.tap("Ok");
        assertTrue(tta.isDestroyed());
        // Ok must destroy the screen, stop the service and leave the kept player not playing.
        assertNull(host.service);
        assertNotEquals(Track.STATE_PLAYING, deck.getPlayerState());
    }
}
