/*
 * Exercises the sample pads screen, reached from the splash screen through its Agree and samples
 * buttons, against the service's list of Sample objects. Pads are found by grid position in
 * gv_samples and driven by clicking their play, stop, loop and load views, after which the test
 * checks each Sample's MediaPlayer, file and name. Loading a file goes through a chooser started
 * for result; the test answers it with a content URI served by the Picked provider and checks that
 * the choice is kept in the samples preferences and read back by a new service.
 */
package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.dorbeza.djstudio.model.Sample;
import com.dorbeza.djstudio.service.TurnTableService;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SamplesTest {

    /** A chooser's provider: the item content://picked/PATH has PATH as its _data. */
    public static class Picked extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Answers with one row holding the URI's path; the row has a single value, so the
            // query must ask for one column.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {u.getPath()});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Host host = new Host();

    private SamplesActivity open() {
        Robolectric.setupContentProvider(Picked.class, "picked");
        host.start(SplashActivity.class, new Intent());
        host.tap("Agree");
        host.tap("btn_samples");
        return (SamplesActivity) host.current();
    }

    private View pad(SamplesActivity a, int i, int id) {
        // Reads the pad from the grid's laid-out children, so pad i must be among them.
        return ((GridView) a.findViewById(R.id.gv_samples)).getChildAt(i).findViewById(id);
    }

    @Test
    public void samplesButtonShowsTheBundledPads() throws Exception {
        SamplesActivity a = open();
        File dir = new File(Environment.getExternalStorageDirectory(), "djstudio/samples");
        String[] names = {"hihat.wav", "kick.wav", "snare.wav", "tone.wav"};
        // The four bundled pads, in this order.
        assertEquals(names.length, ((GridView) a.findViewById(R.id.gv_samples)).getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Button) pad(a, i, R.id.adapter_play)).getText().toString());
            // Each bundled sample is copied to djstudio/samples on external storage.
            assertEquals(new File(dir, names[i]), host.service().samples.get(i).file);
            // The copied file is as long as the asset stream reports.
            assertEquals(host.app.getAssets().open("samples/" + names[i]).available(), new File(dir, names[i]).length());
        }
    }

    @Test
    public void playRestartStopAndLoopActOnTheirPad() {
        SamplesActivity a = open();
        Sample kick = host.service().samples.get(1);
        pad(a, 1, R.id.adapter_play).performClick();
        // Play creates a MediaPlayer for the clicked pad only; the other pads have none.
        MediaPlayer player = kick.player;
        assertTrue(player.isPlaying());
        assertNull(host.service().samples.get(0).player);
        host.settle(300);
        assertTrue(player.getCurrentPosition() > 0);
        // A second play on a playing pad restarts the same player: it keeps playing with its
        // position back under 100.
        pad(a, 1, R.id.adapter_play).performClick();
        host.settle(0);
        assertSame(player, kick.player);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 100);

        View loop = pad(a, 1, R.id.adapter_loop);
        loop.performClick();
        assertTrue(player.isLooping());
        // An active loop button shows this orange; 0xFF505050 further down is its off color.
        assertEquals(0xFFE08A1E, color(loop));
        pad(a, 1, R.id.adapter_stop).performClick();
        // Stop clears the pad's player, and the old player is left in the END state.
        assertNull(kick.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The pad stays looping: the next play loops, and a reopened screen shows it.
        pad(a, 1, R.id.adapter_play).performClick();
        // A new player is made for the next play.
        assertNotSame(player, kick.player);
        assertTrue(kick.player.isLooping());
        // After 3000 the looping player is still playing.
        host.settle(3000);
        assertTrue(kick.player.isPlaying());
        // Finishing and reopening the screen builds new pad views over the same Sample objects.
        a.finish();
        host.settle(50);
        host.tap("btn_samples");
        assertEquals(0xFFE08A1E, color(pad((SamplesActivity) host.current(), 1, R.id.adapter_loop)));
        loop = pad((SamplesActivity) host.current(), 1, R.id.adapter_loop);
        loop.performClick();
        // Turning the loop off also reaches the player that is playing now.
        assertFalse(kick.player.isLooping());
        assertEquals(0xFF505050, color(loop));
    }

    private static int color(View v) {
        // Reads the solid fill color of the view's GradientDrawable background.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aChosenFileReplacesThePadAndIsStored() throws Exception {
        SamplesActivity a = open();
        File song = File.createTempFile("song", ".mp3");
        IntentForResult chooser = choose(a, 2, Activity.RESULT_OK, song.getAbsolutePath());
        // The chooser wraps a GET_CONTENT intent for audio files.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("audio/*", get.getType());
        assertEquals(song, host.service().samples.get(2).file);
        assertEquals(song.getName(), ((Button) pad(a, 2, R.id.adapter_play)).getText().toString());
        // The choice is stored as a DATA: entry with the file's path, ended by a semicolon.
        assertTrue(host.app.getSharedPreferences("samples", Context.MODE_PRIVATE)
                .getString("pref_samples", "").contains("DATA:" + song.getAbsolutePath() + ";"));
        // A service built from scratch reads the stored list: pad 2 keeps the chosen file and pad
        // 0 stays bundled.
        ArrayList<Sample> reread = Robolectric.buildService(TurnTableService.class).create().get().samples;
        assertEquals(song, reread.get(2).file);
        assertEquals("hihat.wav", reread.get(0).name);
    }

    @Test
    public void aResultWithNoFileChangesNothing() {
        SamplesActivity a = open();
        ArrayList<Sample> before = new ArrayList<>(host.service().samples);
        // A path with no file behind it and a canceled result both leave the list as it was.
        choose(a, 0, Activity.RESULT_OK, "/no/such/file.wav");
        choose(a, 1, Activity.RESULT_CANCELED, "/no/such/file.wav");
        assertEquals(before, host.service().samples);
        assertEquals("hihat.wav", ((Button) pad(a, 0, R.id.adapter_play)).getText().toString());
    }

    private IntentForResult choose(SamplesActivity a, int i, int result, String path) {
        pad(a, i, R.id.adapter_load).performClick();
        // Lets the load click start the chooser before it is read.
        host.settle(50);
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The pad's index is the request code.
        assertEquals(i, chooser.requestCode);
        // Answers with a URI whose path is the file path, which Picked hands back as the row's
        // value.
        shadowOf(a).receiveResult(chooser.intent, result, new Intent().setData(Uri.parse("content://picked" + path)));
        host.settle(50);
        return chooser;
    }
}
