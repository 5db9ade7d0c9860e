/*
 * Loads audio files onto decks through the turntable screen and checks what the service builds for
 * each. The file picks the player type, the duration, title and time texts, the frame data, the
 * beat flags and a tempo that is also saved per file. The option panel, jog view and waveform
 * views must share the service's own player and arrays. Further tests cover opening an MP3 with
 * the app, tag cover art as the disc label and an unreadable file. Helper classes are covered too:
 * reading track tags, choosing a player type, and loading audio frames with progress and cancel.
 */
package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.dorbeza.djstudio.model.AudioData;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudio.player.MediaPlayerTrack;
import com.dorbeza.djstudio.player.Mpg123Track;
import com.dorbeza.djstudio.player.TrackFactory;
import com.dorbeza.djstudio.player.WavTrack;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.BpmStore;
import com.dorbeza.djstudio.utils.TimeFormatter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A file chosen for a deck: the track, its player, its waveform and tempo, and the screen. */
@RunWith(RobolectricTestRunner.class)
public class DeckLoadTest {
    /**
     * Absolute, so getPath() matches the path the service stores for a loaded track.
     */
    static final File MP3 = new File("target/test-classes/audio/test.mp3").getAbsoluteFile();
    static final File WAV = new File("target/test-classes/audio/test.wav").getAbsoluteFile();

    /** The browser returns a path for a deck: the screen pauses, gets the result, resumes. */
    static void choose(Host host, TwinTurnTableActivity tta, int deck, String path) {
        // The top activity is paused, given the result and resumed, in the same order as when the
        // browser returns to it.
        host.stack.get(host.stack.size() - 1).pause();
        tta.onActivityResult(deck, Activity.RESULT_OK, new Intent().putExtra("data", path));
        host.stack.get(host.stack.size() - 1).resume();
        TurnTableService s = host.service();
        // Polls every 100 ms, at most 100 times (10 s), while either deck is still switching to a
        // new track.
        for (int i = 0; i < 100 && (s.switching1 || s.switching2); i++) host.settle(100);
    }

    @Test
    public void wavAndMp3ChosenForTheTwoDecksLoadWithTitlesTimesAndWaveforms() {
        Host host = new Host();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        choose(host, tta, 1, WAV.getPath());
        choose(host, tta, 2, MP3.getPath());
        TurnTableService s = host.service();
        // The WAV gets WavTrack and the MP3 gets Mpg123Track; the durations are 1000 and 3000 ms.
        assertTrue(s.player1 instanceof WavTrack);
        assertTrue(s.player2 instanceof Mpg123Track);
        assertEquals(1000, s.player1.getDuration());
        assertEquals(3000, s.player2.getDuration());
        assertEquals("test.wav", tta.titleText1.getText().toString());
        assertEquals("test.mp3", tta.titleText2.getText().toString());
        assertEquals("0:00", tta.timeText2.getText().toString());
        assertEquals(View.GONE, tta.progressBar2.getVisibility());
        // The option panel and jog view must hold the same player object as the service, not a
        // copy.
        assertSame(s.player2, ReflectionHelpers.getField(tta.optionPanel2, "deck"));
        assertSame(s.player2, ReflectionHelpers.getField(tta.jogView2, "deck"));
        assertSame(s.levels1, tta.waveformView1.levels);
        assertSame(s.beatFlags2, tta.waveformView2.peaks);
        // Frames times samples per frame over the rate is the file's length (MP3: plus coder delay).
        assertEquals(1.0, s.trackData1.getNumFrames() * s.trackData1.getSamplesPerFrame() / 44100.0, 0.03);
        // The MP3 gets a wider tolerance, 0.1 s, because the coder delay adds samples.
        assertEquals(3.0, s.trackData2.getNumFrames() * s.trackData2.getSamplesPerFrame() / 44100.0, 0.1);
        assertEquals(s.trackData2.getNumFrames(), s.beatFlags2.length);
        // 1000 ms is 44100 samples; 44100 / 1152 = 38.28, which becomes 38 frames.
        assertEquals(38, s.toSamples2(1000)); // 1 s = 44100 / 1152 frames
        assertTrue(s.getBpm1() > 0 && s.getBpm2() > 0);
        // The tempo found at load is saved per file and read back equal through BpmStore.
        assertEquals(s.getBpm1(), BpmStore.readBpm(WAV));
        assertEquals(s.getBpm2(), BpmStore.readBpm(MP3));
    }

    @Test
    public void mp3OpenedWithTheAppLoadsOnDeck1() {
        Host host = new Host();
        host.app.getSharedPreferences("database", Context.MODE_PRIVATE).edit().putBoolean("", true).commit();
        // A view intent with a file URI and audio/mpeg type starts the splash, which must put the
        // file on deck 1.
        host.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(MP3), "audio/mpeg"));
        // Polls up to 10 s until deck 1 has a player and is no longer switching.
        for (int i = 0; i < 100 && !(host.service().player1 != null && !host.service().switching1); i++) host.settle(100);
        assertTrue(host.service().player1 instanceof Mpg123Track);
        assertEquals(MP3.getPath(), host.service().track1.path);
    }

    @Test
    public void coverPictureInAnMp3sTagBecomesDeck1sLabel() throws Exception {
        Host host = new Host();
        // With full artwork off, the cover is used as the record's centre label.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_enableFullArtwork", false).commit();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        File covered = new File(AutomixTest.audio("Music/covered.mp3"));
        redCover(covered);
        choose(host, tta, 1, covered.getPath());
        // Without full artwork the record's centre label is the picture, not the orange default.
        Bitmap label = (Bitmap) ReflectionHelpers.getField(tta.jogView1, "artwork");
        // Pixel (5, 5) of the label must be opaque red from the cover.
        assertEquals(0xFFFF0000, label.getPixel(5, 5));
    }

    /** Writes a red front cover picture into an MP3's tag. */
    static void redCover(File mp3) throws Exception {
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // Pixel i goes to column i % 40 and row i / 40, so i = 41 sets (1, 1) and every pixel of
        // the 40 x 30 image turns red.
        for (int i = 0; i < 40 * 30; i++) red.setRGB(i % 40, i / 40, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        AudioFile audio = AudioFileIO.read(mp3);
        Artwork cover = ArtworkFactory.getNew();
        cover.setBinaryData(png.toByteArray());
        cover.setMimeType("image/png");
        cover.setPictureType(3);
        audio.getTagOrCreateAndSetDefault().setField(cover);
        // commit() writes the tag back into the file itself, so the app reads the cover from disk.
        audio.commit();
    }

    @Test
    public void aFileNoPlayerCanReadGivesTheLoadErrorAndNoPlayer() throws Exception {
        Host host = new Host();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        File bad = new File(host.app.getFilesDir(), "bad.mp3");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // Plain text under an .mp3 name, which no player can decode.
            out.write("no audio here".getBytes());
        }
        choose(host, tta, 1, bad.getPath());
        assertNull(host.service().player1);
        // No player is kept and the load error string is shown as a toast.
        assertEquals(host.app.getString(R.string.load_file_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackFromFileTakesTagsElseTheFileNameAndDefaults() {
        Context c = new Host().app;
        // The title is faked for the MP3 only; the WAV has none and falls back to its file name
        // and the default artist string.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(MP3.getPath()), MediaMetadataRetriever.METADATA_KEY_TITLE, "Clicks");
        Track tagged = TimeFormatter.readTrack(c, MP3);
        assertEquals("Clicks", tagged.title);
        assertEquals("audio/mpeg", tagged.mimeType);
        assertEquals(MP3.getPath(), tagged.path);
        Track plain = TimeFormatter.readTrack(c, WAV);
        assertEquals("test.wav", plain.title);
        assertEquals(c.getString(R.string.default_artiste), plain.artist);
        assertEquals("audio/x-wav", plain.mimeType);
        // A missing file gives null, not a track.
        assertNull(TimeFormatter.readTrack(c, new File("/no/such/file.mp3")));
    }

    @Test
    public void factoryFallsBackToMediaPlayerWithoutJniOrForOtherTypes() {
        Context c = new Host().app;
        assertTrue(TrackFactory.create(c, WAV.getPath(), "audio/*", 1) instanceof MediaPlayerTrack);
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("pref_enableJNI", false).commit();
        assertTrue(TrackFactory.create(c, MP3.getPath(), "audio/mpeg", 1) instanceof MediaPlayerTrack);
    }

    @Test
    public void audioDataReportsProgressAndStopsWhenTold() throws Exception {
        double[] last = {0};
        // The callback gets the loaded fraction; returning false stops the load, which then
        // returns null.
        assertNull(AudioData.load(MP3.getPath(), f -> {
            last[0] = f;
            return false;
        }));
        // The last fraction seen lies strictly between 0 and 1, so the load stopped part way.
        assertTrue(last[0] > 0 && last[0] < 1);
        // A callback that always returns true lets the load finish: the 1 s WAV gives 39 frames.
        assertEquals(39, AudioData.load(WAV.getPath(), f -> true).getNumFrames());
        // The static filename is the path of the last load, here the WAV.
        assertEquals(WAV.getPath(), AudioData.getFilename());
    }
}
