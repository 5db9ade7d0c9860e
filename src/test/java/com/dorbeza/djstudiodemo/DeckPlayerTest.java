/*
 * Exercises the deck players that TrackFactory builds, and the MP3 decoder directly. Most tests go
 * through play(), which collects every PCM chunk the deck hands its waveform listener, waits for
 * the completion listener, and returns the bytes, leaving the last reported sample rate in rate.
 * Because play() leaves the deck at its end, each replay in a test is preceded by seekTo(0).
 * beat() encodes a synthetic MP3 with a known tempo for the tempo-scanning test, and energy()
 * turns PCM into one loudness figure for comparing equalizer output.
 */
package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.dorbeza.djstudio.decoder.Mpg123Decoder;
import com.dorbeza.djstudio.player.MediaPlayerTrack;
import com.dorbeza.djstudio.player.Mpg123Track;
import com.dorbeza.djstudio.player.Track;
import com.dorbeza.djstudio.player.TrackFactory;
import com.dorbeza.djstudio.player.WavTrack;
import com.dorbeza.djstudio.waveform.WaveformListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The deck players: Mpg123Track on the native decoder (jni/audio-jni.c), and WavTrack. */
@RunWith(RobolectricTestRunner.class)
public class DeckPlayerTest {
    /**
     * Resolved against the working directory to an absolute path, because the decks and the
     * decoder are handed a file path.
     */
    static final String MP3 = new File("target/test-classes/audio/test.mp3").getAbsolutePath();
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the waveform listener on the deck's own thread and read by the test once play()
     * returns; holds the rate of the last chunk.
     */
    int rate;

    /** Plays the deck from its position to the end and returns what it fed the waveform listener. */
    byte[] play(Track deck) throws InterruptedException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        CountDownLatch ended = new CountDownLatch(1);
        deck.setWaveformListener(new WaveformListener() {
            public void onLevelChanged(int deckId, float gain) {
            }

            public void onWaveformData(ByteBuffer chunk, int deckId, float peakVolume, int sampleRate) {
                // Copies from index 0 of the chunk's backing array up to its limit, so each
                // chunk's data is expected to begin at the start of that array.
                pcm.write(chunk.array(), 0, chunk.limit());
                rate = sampleRate;
            }
        });
        deck.setCompletionListener(t -> ended.countDown());
        deck.startPlayback();
        // Fails the test if the completion listener is not called within 20 s.
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        // Polls for at most about 5000 one-millisecond sleeps and carries on without failing if
        // the deck never shows paused, so a later seekTo or play starts from a settled deck.
        for (int i = 0; i < 5000 && deck.getPlayerState() != Track.STATE_PAUSED; i++) Thread.sleep(1); // set after the listener
        return pcm.toByteArray();
    }

    @Test
    public void mp3PlaysOnADeckThroughMpg123Track() throws Exception {
        Track deck = TrackFactory.create(context, MP3, "audio/mpeg", 2);
        assertTrue(deck instanceof Mpg123Track);
        assertEquals(3000, deck.getDuration());
        assertEquals(0, deck.getPosition());
        byte[] pcm = play(deck);
        assertEquals(44100, rate);
        // 3 s of mono 16-bit PCM, fed in chunks of 1024 samples.
        assertEquals(132300, pcm.length / 2, 1024);
        assertEquals(3000, deck.getPosition());
        deck.seekTo(1000);
        assertEquals(1000, deck.getPosition());
        deck.stopPlayback();
    }

    @Test
    public void wavPlaysOnADeckThroughWavTrack() throws Exception {
        File wav = new File("target/test-classes/audio/test.wav");
        Track deck = TrackFactory.create(context, wav.getPath(), "audio/x-wav", 1);
        assertTrue(deck instanceof WavTrack);
        assertEquals(1000, deck.getDuration());
        byte[] data = Files.readAllBytes(wav.toPath());
        // Skips the 44-byte WAV header: with no effect set, the bytes fed to the listener must
        // equal the file's data exactly.
        assertArrayEquals(Arrays.copyOfRange(data, 44, data.length), play(deck));
        assertEquals(44100, rate);
        assertEquals(1000, deck.getPosition());
        deck.seekTo(500);
        assertEquals(500, deck.getPosition());
        deck.stopPlayback();
    }

    @Test
    public void equalizerAndEffectsChangeThePcmAndEffectZeroSwitchesOff() throws Exception {
        Track deck = TrackFactory.create(context, MP3, "audio/mpeg", 1);
        byte[] plain = play(deck);
        deck.effectType = 5; // BIT CRUSHER
        deck.effectDepth = 1;
        deck.setEffectEnabled(true);
        deck.seekTo(0);
        byte[] crushed = play(deck);
        deck.setEffectEnabled(false);
        deck.seekTo(0);
        // Switching the effect off must reproduce the unprocessed bytes exactly, not merely
        // similar ones.
        assertArrayEquals(plain, play(deck));
        // Applies gain 0.1 to 32 bands; an amplitude of 0.1 would cut energy to about 1/100, so
        // the /10 bound below leaves margin.
        for (int band = 0; band < 32; band++) deck.setEqualizerGain(band, 0.1);
        deck.seekTo(0);
        byte[] quiet = play(deck);
        assertEquals(plain.length, crushed.length);
        assertFalse(Arrays.equals(plain, crushed));
        assertTrue(energy(quiet) < energy(plain) / 10);
        deck.stopPlayback();
    }

    @Test
    public void aStoppedMp3DeckTakesTheScreensCallsAfterItsThreadClosedTheDecoder() throws Exception {
        Track deck = TrackFactory.create(context, MP3, "audio/mpeg", 1);
        deck.stopPlayback();
        // Waits for the deck's thread to end, so the calls below reach a deck whose decoder is
        // already closed and must not throw.
        deck.join(5000); // run() closes the decoder as it ends
        assertFalse(deck.isAlive());
        deck.setEffectEnabled(true);
        deck.setEqualizerGain(0, 0.1);
        deck.onPlaybackUpdate(1000, 1f, 0.5f); // a touch on the platter: plays and seeks
        // After the stop, the seek to 1000 has no effect and the position stays 0.
        assertEquals(0, deck.getPosition());
    }

    @Test
    public void anMp3DeckReleasedWhilePlayingEndsItsThreadWithoutACrash() throws Exception {
        // Repeated ten times to give the release more chances to meet the reading thread at
        // different points.
        for (int i = 0; i < 10; i++) {
            Track deck = TrackFactory.create(context, MP3, "audio/mpeg", 1);
            // A one-element array, so the handler lambda can store the exception it receives.
            Throwable[] crash = {null};
            deck.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
            AtomicBoolean playing = new AtomicBoolean();
            deck.setWaveformListener(new WaveformListener() {
                public void onLevelChanged(int deckId, float gain) {
                }

                public void onWaveformData(ByteBuffer chunk, int deckId, float peakVolume, int sampleRate) {
                    playing.set(true);
                }
            });
            deck.startPlayback();
            // Busy-waits until the first chunk arrives, failing after 5 s, so that release() lands
            // while the deck is reading.
            for (long end = System.currentTimeMillis() + 5000; !playing.get(); ) assertTrue(System.currentTimeMillis() < end);
            deck.release(); // as a new load does, from another thread, while the deck reads on
            deck.join(5000);
            // Null means the deck's thread ended without an uncaught exception.
            assertNull(crash[0]);
        }
    }

    @Test
    public void aMediaPlayerDeckPlaysAgainAfterAStopAndAnUnreadableOneNeverShowsPlaying() {
        // Every data source reports 3000 ms, so a seek to 1000 is in range.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Calls made in a wrong player state are emulated as on a device rather than handled in
        // Robolectric's default way.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Setting this path as a data source throws, which stands for an unreadable file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse("/music/bad.ogg")), new IOException("unreadable"));
        Track deck = new MediaPlayerTrack(context, "/music/a.ogg", 1);
        deck.startPlayback();
        deck.stopPlayback();
        deck.startPlayback();
        deck.seekTo(1000);
        // Runs the queued main-looper work so that preparation and the seek complete before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Track.STATE_PLAYING, deck.getPlayerState());
        // Allows 100 ms of drift in the reported position.
        assertEquals(1000, deck.getPosition(), 100);
        deck = new MediaPlayerTrack(context, "/music/bad.ogg", 1);
        deck.startPlayback();
        assertEquals(Track.STATE_ERROR, deck.getPlayerState());
    }

    @Test
    public void scanningFindsTheTempoAndAMissingFileGivesNoDecoderNorPlayer() throws Exception {
        assertNull(TrackFactory.create(context, "/no/such/file.mp3", "audio/mpeg", 1));
        try {
            new Mpg123Decoder("/no/such/file.mp3", null, false);
            throw new AssertionError("opened");
        } catch (IllegalArgumentException expected) {
            // openFile returned -1
        }
        // Passing true asks the decoder to scan the tempo; the file is expected at 120 ± 2 BPM.
        Mpg123Decoder scanned = new Mpg123Decoder(MP3, null, true);
        assertEquals(120, scanned.getBeatsPerMinute(), 2);
        scanned.close();
        // A beat whose period falls between two blocks: not scanned as half its tempo.
        scanned = new Mpg123Decoder(beat(128, 9.4).getPath(), null, true);
        assertEquals(128, scanned.getBeatsPerMinute(), 2);
        scanned.close();
        Mpg123Decoder plain = new Mpg123Decoder(MP3, null, false);
        assertEquals(0, plain.getBeatsPerMinute(), 0);
        // The decoder reports its duration in seconds, unlike Track.getDuration(), which reports
        // milliseconds.
        assertEquals(3.0, plain.getDuration(), 0.01);
        plain.close();
    }

    /** A steady beat, stereo 44.1 kHz at 128 kbps: a low thump with a click on each beat. */
    File beat(double bpm, double seconds) throws Exception {
        // n is the sample count: 44100 × 9.4 = 414540 samples for the test's beat, at 4 bytes per
        // stereo frame.
        int rate = 44100, n = (int) (rate * seconds);
        byte[] pcm = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            // Time in seconds since the last beat; at 128 BPM a beat lasts 44100 × 60 / 128 =
            // 20671.875 samples, so t runs from 0 up to about 0.469 s.
            double t = i % (rate * 60 / bpm) / rate;
            // A 60 Hz thump decaying with exp(-12t), plus a 3 kHz click during the first 5 ms of
            // each beat.
            double v = 0.7 * Math.sin(2 * Math.PI * 60 * t) * Math.exp(-12 * t) + (t < 0.005 ? 0.3 * Math.sin(2 * Math.PI * 3000 * t) : 0);
            // v stays within ±1.0, so a 26000 scale keeps samples inside the 16-bit range.
            short s = (short) (26000 * v);
            // Writes the same little-endian sample to both channels.
            for (int c = 0; c < 4; c += 2) {
                pcm[i * 4 + c] = (byte) s;
                pcm[i * 4 + c + 1] = (byte) (s >> 8);
            }
        }
        LameEncoder lame = new LameEncoder(new AudioFormat(rate, 16, 2, true, false), 128, LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] out = new byte[lame.getMP3BufferSize()];
        // Encodes one PCM buffer at a time, with the last block shorter; encodeFinish then flushes
        // what the encoder still holds.
        for (int i = 0; i < pcm.length; i += lame.getPCMBufferSize()) {
            mp3.write(out, 0, lame.encodeBuffer(pcm, i, Math.min(lame.getPCMBufferSize(), pcm.length - i), out));
        }
        mp3.write(out, 0, lame.encodeFinish(out));
        // Written to the app's cache directory under a fixed name, so each call overwrites the
        // previous file.
        File f = new File(context.getCacheDir(), "beat.mp3");
        Files.write(f.toPath(), mp3.toByteArray());
        return f;
    }

    /**
     * Sums the squares of little-endian 16-bit samples; a trailing odd byte is ignored.
     */
    static double energy(byte[] pcm) {
        double sum = 0;
        ByteBuffer b = ByteBuffer.wrap(pcm).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() > 1) sum += Math.pow(b.getShort(), 2);
        return sum;
    }
}
