/*
 * Checks the settings screen reached from the turntable's settings button: which preferences are
 * built, how taps save to the default shared preferences, how native decoding gates the scratch
 * option, and where the help, credits, skins and network entries lead. Preferences are looked up
 * by key with findPreference and tapped by their title text through Host.
 */
package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings screen, opened from the turntable's settings button. */
    static Host settings() {
        // Starts at the splash screen and agrees, then opens settings from the next screen's
        // settings button.
        Host host = new Host();
        host.start(SplashActivity.class, new Intent());
        host.tap("Agree");
        host.tap("btn_settings");
        return host;
    }

    private static SharedPreferences prefs(Host host) {
        // The preference screen saves to the app's default preferences, so that is where taps are
        // read back.
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    @Test
    public void everyBuiltPreferenceIsShownAndSavedUnderItsKey() {
        Host host = settings();
        ParametersActivity params = (ParametersActivity) host.current();
        // Every key listed must resolve to a preference on the screen.
        for (String key : new String[] {"skins", "pref_enableFullArtwork", "pref_enableWF", "pref_enableStretch",
                "pref_enableAds", "pref_enableAutomix", "pref_enableRandomAutomix", "pref_automix_length",
                "pref_enableJNI", "pref_enableScratch", "pref_enableCueing", "pref_enableSCSync", "pref_SCLogin",
                "pref_SCPwd", "googleplus", "facebook", "twitter", "networks", "instructions", "credits"}) {
            assertNotNull(key, params.findPreference(key));
        }
        host.tap("Stretch decks");
        // Stretch starts off, so one tap turns it on; Waveform starts on, so one tap turns it off.
        assertTrue(prefs(host).getBoolean("pref_enableStretch", false));
        host.tap("Waveform");
        assertFalse(prefs(host).getBoolean("pref_enableWF", true));
        // Unpaid: no purchase is recorded, so ads can't be turned off.
        assertFalse(params.findPreference("pref_enableAds").isEnabled());
    }

    @Test
    public void nativeDecodingOffDisablesScratchAndScratchOnWarns() {
        Host host = settings();
        ParametersActivity params = (ParametersActivity) host.current();
        Preference scratch = params.findPreference("pref_enableScratch");
        // Turning native decoding off disables scratch, and turning it back on enables it again.
        host.tap("Native decoder");
        assertFalse(prefs(host).getBoolean("pref_enableJNI", true));
        assertFalse(scratch.isEnabled());
        host.tap("Native decoder");
        assertTrue(scratch.isEnabled());
        host.tap("Scratch");
        assertTrue(prefs(host).getBoolean("pref_enableScratch", false));
        // Turning scratch on shows the warning text in an alert.
        assertEquals(params.getString(R.string.pref_scratch_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void eachEntryOpensItsScreenOrNetworkPage() {
        Host host = settings();
        String[][] pages = {{"Google+", "plus.google.com"}, {"Facebook", "www.facebook.com"},
                {"Twitter", "twitter.com"}, {"YouTube", "www.youtube.com"}};
        for (String[] page : pages) {
            host.tap(page[0]);
            // Each network entry opens a VIEW intent for its site; element 0 of host.elsewhere is
            // checked after each tap.
            assertEquals(Intent.ACTION_VIEW, host.elsewhere.get(0).getAction());
            assertEquals(page[1], host.elsewhere.get(0).getData().getHost());
        }
        // Instructions and Credits open their own screens showing their text, and back returns to
        // settings before the next entry.
        host.tap("Instructions");
        assertTrue(host.current() instanceof InstructionsActivity);
        assertNotNull(host.find(host.current().getWindow().getDecorView(), host.app.getString(R.string.instructions_text)));
        host.tap("back");
        host.tap("Credits");
        assertTrue(host.current() instanceof CreditsActivity);
        assertNotNull(host.find(host.current().getWindow().getDecorView(), host.app.getString(R.string.credits_text)));
        host.tap("back");
        host.tap("Skins");
        assertTrue(host.current() instanceof SkinActivity);
    }
}
