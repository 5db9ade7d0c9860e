/*
 * Checks that recordings end up as 16-bit stereo PCM WAV files in the djstudio folder on external
 * storage, both through the turntable screen and by driving WavRecorder directly. Direct tests set
 * deck levels with onLevelChanged, start, push buffers with onWaveformData and stop. Each file is
 * read back only once its RIFF size field is nonzero, since the header is completed after stop
 * returns. assertHeader pins every field of the 44-byte header, so each test needs only the
 * expected data length and sample rate.
 */
package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.widget.ToggleButton;

import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.WavRecorder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "djstudio");

    @Test
    public void recordingAPlayingDeckFromTheScreenLeavesAWavOfItsAudio() throws Exception {
        Host host = new Host();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        TurnTableService s = host.service();
        // Loads test.wav on deck 1 as if the browser had returned it for request code 1.
        tta.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", AutomixTest.audio("test.wav")));
        host.settle(1500);

        host.tap("btn_record");
        assertTrue(tta.recordToggle.isChecked());
        assertTrue(s.recorder.isRecording());
        host.tap("btn_play_1");
        // Waits up to 300 settles of 10 for the deck to reach its end and its play toggle to
        // uncheck.
        for (int i = 0; i < 300 && tta.playToggle1.isChecked(); i++) host.settle(10);
        host.tap("btn_record");
        assertFalse(tta.recordToggle.isChecked());

        ByteBuffer out = closedRecording();
        // The data length is whatever follows the header; the rate is test.wav's 44100, since it
        // is the only deck that played.
        assertHeader(out, out.capacity() - 44, 44100);
        byte[] in = Files.readAllBytes(Paths.get("src/test/resources/audio/test.wav"));
        ByteBuffer pcm = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
        // Up to speed, the platter lets the deck play on: the recording ends with the track's last
        // half second, at the volume the play toggle sets (master 100 x fader 50 x balance 50 = 0.25).
        for (int i = 2; i <= 44100; i += 2) {
            // Steps back two bytes at a time and compares each 16-bit sample with the input's
            // sample at the same distance from the end, scaled by 0.25 and cast to short, so both
            // files must end on the same sample.
            assertEquals("sample " + i + " from the end", (short) (pcm.getShort(in.length - i) * 0.25f), out.getShort(out.capacity() - i));
        }
    }

    @Test
    public void recOffRightAfterTheDeckEndsLeavesAClosedWav() throws Exception {
        Host host = new Host();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        tta.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", AutomixTest.audio("test.wav")));
        host.settle(1500);
        host.tap("btn_record");
        host.tap("btn_play_1");
        for (int i = 0; i < 300 && tta.playToggle1.isChecked(); i++) host.settle(10);
        // The race is with the recorder's thread: stopping once a deck has ended, again and again.
        for (int i = 0; i < 500; i++) {
            // A click while recording closes the current file and the next click starts a new one,
            // so each pass must find exactly one closed file and deletes it.
            tta.recordToggle.performClick();
            closedRecording();
            for (File f : dir.listFiles((d, n) -> n.startsWith("record_"))) assertTrue(f.delete());
            tta.recordToggle.performClick();
        }
        // Leaves recording off at the end.
        tta.recordToggle.performClick();
    }

    @Test
    public void bothDecksAreMixedSampleBySampleAtTheHigherRate() throws Exception {
        dir.mkdirs();
        WavRecorder r = new Host().service().recorder;
        // Both deck levels at 1, so the gains passed with the data decide each deck's share.
        r.onLevelChanged(1, 1f);
        r.onLevelChanged(2, 1f);
        r.startRecording();
        // Deck 1 comes at gain 0.5 and 44100 Hz, deck 2 at gain 1 and 48000 Hz; the output takes
        // 48000.
        r.onWaveformData(pcm(1000, -2000, 30000, -30000), 1, 0.5f, 44100);
        r.onWaveformData(pcm(3000, 500, 30000, -30000), 2, 1f, 48000);
        r.stopRecording();

        ByteBuffer out = closedRecording();
        // Four 16-bit samples give 8 data bytes.
        assertHeader(out, 8, 48000);
        // 1000 x 0.5 + 3000 x 1 = 3500.
        assertEquals(3500, out.getShort(44));
        // -2000 x 0.5 + 500 x 1 = -500.
        assertEquals(-500, out.getShort(46));
        // 30000 x 0.5 + 30000 = 45000 is held at the 16-bit limit.
        assertEquals(32767, out.getShort(48)); // loud decks clip, not wrap
        assertEquals(-32768, out.getShort(50));
    }

    @Test
    public void aStopWhileBothDecksStandStillClosesTheFile() throws Exception {
        dir.mkdirs();
        WavRecorder r = new Host().service().recorder; // both levels 0
        r.startRecording();
        r.onWaveformData(pcm(7), 1, 1f, 44100);
        r.stopRecording();
        // The single sample still leaves 2 data bytes and a filled-in header.
        assertHeader(closedRecording(), 2, 44100);
    }

    @Test
    public void aRestartRightAfterAStopLeavesEachFileWhole() throws Exception {
        dir.mkdirs();
        WavRecorder r = new Host().service().recorder;
        r.onLevelChanged(1, 1f);
        r.startRecording();
        // Fills the first recording with 50 buffers of 65536 zero bytes before the stop.
        for (int i = 0; i < 50; i++) r.onWaveformData(ByteBuffer.allocate(65536), 1, 1f, 44100);
        r.stopRecording();
        // Starts again right after stopping, so a second file must be created beside the first.
        r.startRecording();
        r.onWaveformData(pcm(7), 1, 1f, 44100);
        r.stopRecording();
        File[] wavs = dir.listFiles((d, n) -> n.startsWith("record_"));
        assertEquals(2, wavs.length);
        int data = 0;
        for (File f : wavs) {
            ByteBuffer b = closed(f);
            assertHeader(b, b.capacity() - 44, 44100);
            data += b.capacity() - 44;
        }
        // Totals both files: 50 x 65536 bytes from the first and 2 from the second, so neither
        // lost data to the other.
        assertEquals(50 * 65536 + 2, data);
    }

    @Test
    public void stopWithoutStartLeavesNoFile() {
        Host host = new Host();
        host.start(TwinTurnTableActivity.class, new Intent());
        host.service().stopRecording();
        assertFalse(host.service().recorder.isRecording());
        assertEquals(0, dir.listFiles((d, n) -> n.endsWith(".wav")).length);
    }

    @Test
    public void theToggleShowsTheRecorderAfterAFailedStartAndARebuild() throws Exception {
        Host host = new Host();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        File away = new File(dir.getPath() + ".away");
        // Moving the djstudio folder away makes the start fail.
        assertTrue(dir.renameTo(away));
        host.tap("btn_record");
        // After the failed start the toggle is unchecked, matching the recorder.
        assertFalse(tta.recordToggle.isChecked());
        assertFalse(host.service().recorder.isRecording());

        assertTrue(away.renameTo(dir));
        host.tap("btn_record");
        ToggleButton before = tta.recordToggle;
        Configuration land = new Configuration(tta.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape change rebuilds the screen's views, giving a new toggle that must come up
        // checked while the recorder runs.
        host.stack.get(0).configurationChange(land);
        assertNotSame(before, tta.recordToggle);
        assertTrue(tta.recordToggle.isChecked());
        host.service().stopRecording();
    }

    private static ByteBuffer pcm(int... samples) {
        // Little-endian 16-bit samples, flipped so the buffer reads from position 0.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : samples) b.putShort((short) v);
        b.flip();
        return b;
    }

    /** The one recording in djstudio, once the recorder has filled in its header. */
    private ByteBuffer closedRecording() throws Exception {
        File[] wavs = dir.listFiles((d, n) -> n.startsWith("record_") && n.endsWith(".wav"));
        assertEquals(1, wavs.length);
        return closed(wavs[0]);
    }

    private static ByteBuffer closed(File wav) throws Exception {
        for (int i = 0; i < 500; i++) {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            // A RIFF size of 0 at offset 4 means the header is not filled in yet; polls up to 500
            // times, 10 ms apart.
            if (b.capacity() >= 44 && b.getInt(4) != 0) return b;
            Thread.sleep(10);
        }
        throw new AssertionError("the recording was never closed");
    }

    private static void assertHeader(ByteBuffer b, int data, int rate) {
        assertEquals("RIFF", new String(b.array(), 0, 4));
        // The RIFF size counts the data plus the 36 header bytes that follow the size field.
        assertEquals(36 + data, b.getInt(4));
        assertEquals("WAVEfmt ", new String(b.array(), 8, 8));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(2, b.getShort(22));
        assertEquals(rate, b.getInt(24));
        // Byte rate is rate x 2 channels x 2 bytes, so 44100 gives 176400.
        assertEquals(rate * 4, b.getInt(28));
        // Block align: 4 bytes per stereo frame of 16-bit samples.
        assertEquals(4, b.getShort(32));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4));
        assertEquals(data, b.getInt(40));
        // The file ends right after the data.
        assertEquals(44 + data, b.capacity());
    }
}
