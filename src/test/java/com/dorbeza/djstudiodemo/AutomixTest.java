package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.PrefConstants;
import com.dorbeza.djstudio.utils.TimeFormatter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutomixTest {

    /** The 1 s test audio copied to external storage under the given name. */
    static String audio(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (InputStream in = AutomixTest.class.getResourceAsStream("/audio/test" + name.substring(name.lastIndexOf('.')))) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f.getAbsolutePath();
    }

    /** Runs the host until the condition holds, for at most 10 s of real time (timer and fade run in real time). */
    static boolean until(Host host, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) host.settle(100);
        return condition.getAsBoolean();
    }

    static SharedPreferences prefs(Host host) {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    @Test
    public void automixFadesToTheOtherDeckAndLoadsTheNextTrackOnTheSilentOne() throws Exception {
        Host host = new Host();
        prefs(host).edit().putString("pref_automix_length", "1500").commit();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        TurnTableService service = host.service();
        host.tap("btn_automix");
        assertTrue(prefs(host).getBoolean("pref_enableAutomix", false));
        // Both decks are empty: the crossfader is pushed to deck 2's side, then to deck 1's.
        assertEquals(0, tta.fader.getValue());
        service.addToPlaylist(TimeFormatter.readTrack(host.app, new File(audio("c.wav"))));
        service.addToPlaylist(TimeFormatter.readTrack(host.app, new File(audio("d.wav"))));
        String b = audio("b.wav");
        // A load while automix is on arms the fade only onto a deck the crossfader stands away from.
        tta.onActivityResult(PrefConstants.DECK_ONE, Activity.RESULT_OK, new Intent().putExtra("data", audio("a.wav")));
        assertFalse(service.crossfadeReady);
        tta.onActivityResult(PrefConstants.DECK_TWO, Activity.RESULT_OK, new Intent().putExtra("data", b));
        assertTrue(service.crossfadeReady);
        // Deck 1 stands within the last 1.5 s of its 1 s track: the fade to deck 2 starts by itself.
        assertTrue(until(host, () -> String.valueOf(service.track1.path).endsWith("c.wav") && tta.fader.getValue() == 100));
        assertEquals(100, service.getVolume());
        assertEquals(1, service.playlist.size());
        assertTrue(service.playlist.get(0).path.endsWith("d.wav"));
        assertTrue(service.track2.path.equals(b) && service.player2.getPosition() > 0);
        assertEquals(R.id.layout_disc_2, tta.discSwitcher.getCurrentView().getId());
    }

    @Test
    public void theStoredPreferenceTurnsAutomixOnWithItsLengthAndTheToggleTurnsItOff() {
        Host host = new Host();
        prefs(host).edit().putBoolean("pref_enableAutomix", true).putString("pref_automix_length", "2500").commit();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        assertTrue(host.service().crossfadeEnabled);
        assertEquals(2500, host.service().getFadeDuration());
        assertTrue(tta.automixToggle.isChecked());
        host.tap("btn_automix");
        assertFalse(host.service().crossfadeEnabled);
        assertFalse(prefs(host).getBoolean("pref_enableAutomix", true));
    }

    @Test
    public void randomAutomixLoadsASupportedFile() throws Exception {
        Host host = new Host();
        prefs(host).edit().putBoolean("pref_enableAutomix", true).putBoolean("pref_enableRandomAutomix", true).commit();
        TurnTableService service = host.service();
        audio("music/song.wav");
        Files.write(new File(Environment.getExternalStorageDirectory(), "music/notes.txt").toPath(), new byte[] {1});
        service.startAutomix(10);
        // Below 50 the track goes to deck 2.
        assertTrue(until(host, () -> service.track2.path != null));
        assertTrue(TimeFormatter.isSupportedFormat(service.track2.path));
    }
}
