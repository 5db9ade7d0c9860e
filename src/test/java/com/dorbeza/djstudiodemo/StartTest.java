package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorbeza.djstudio.service.TurnTableService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeOpensTheTurntableWithTheServiceBound() {
        Host host = new Host();
        host.start(SplashActivity.class, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.tap("Agree");
        // Agree must store consent as a true boolean in the "database" preferences; the third test
        // writes the same value itself to skip the dialog.
        assertTrue(host.app.getSharedPreferences("database", Context.MODE_PRIVATE).getBoolean("", false));
        TwinTurnTableActivity tta = (TwinTurnTableActivity) host.current();
        // assertSame checks identity, so binding must have handed the activity the running
        // service's own object and messenger.
        assertSame(host.service(), tta.turnTableService);
        assertSame(tta.serviceMessenger, host.service().messenger);
    }

    @Test
    public void cancelClosesAndTheDialogComesBack() {
        Host host = new Host();
        SplashActivity splash = host.start(SplashActivity.class, new Intent());
        host.tap("Cancel");
        assertTrue(splash.isFinishing());
        // Cancel must leave consent unset, which is why the dialog has to show again on the next
        // start.
        assertFalse(host.app.getSharedPreferences("database", Context.MODE_PRIVATE).getBoolean("", false));
        host.start(SplashActivity.class, new Intent());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("Agree", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void laterStartGoesStraightToTheTurntableAndHandsOnTheLink() {
        // Consent is written before the test's own Host starts anything, so the splash must go
        // straight on without the dialog.
        host().app.getSharedPreferences("database", Context.MODE_PRIVATE).edit().putBoolean("", true).commit();
        Host host = new Host();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("djstudio://params")));
        // Gives the app's posted steps time to run before the activity stack is checked.
        host.settle(3000);
        assertTrue(host.stack.get(0).get() instanceof TwinTurnTableActivity);
        assertTrue(host.current() instanceof ParametersActivity);
        assertSame(((TwinTurnTableActivity) host.stack.get(0).get()).serviceMessenger, host.service().messenger);
    }

    @Test
    public void backWithNoDeckLoadedClosesTheTurntableAndTheServiceGoes() {
        Host host = new Host();
        host.start(SplashActivity.class, new Intent());
        host.tap("Agree");
        // The reference is kept so the service can still be inspected after back destroys it.
        TurnTableService service = host.service();
        host.tap("back");
        assertNull(host.current());
        assertNull(host.service);
        assertNull(service.playlist); // onDestroy stored it and let it go
        assertTrue(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /**
     * Builds a Host only to reach the application's preferences.
     */
    private static Host host() {
        return new Host();
    }
}
