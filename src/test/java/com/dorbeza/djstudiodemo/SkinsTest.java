/*
 * Covers the skin store screen: its list, previews, buying, choosing an owned skin and how the
 * turntable restyles afterwards. skins() walks from the splash or turntable screen through
 * settings to SkinActivity, and row() takes a view from a skin's row past the bundle row. A
 * purchase succeeds only after its sku is handed to d.addPurchase before the buy or inventory
 * step; otherwise buying ends in an "Error purchasing" message. The chosen skin is read back from
 * the saved skin index and from the skin20DiscBase theme attribute of the rebuilt turntable.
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
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.a.d;
import com.android.vending.billing.a.k;
import com.dorbeza.djstudio.model.SkinItem;
import com.dorbeza.djstudio.utils.PrefConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Skin 1 is the one these tests buy through the billing stand-in; skin 2 stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {

    private static SkinActivity skins(Host host) {
        // Starts from splash only on first use and taps Agree only when the turntable is not
        // already showing, so the helper also works from a returned turntable.
        if (host.current() == null) host.start(SplashActivity.class, new Intent());
        if (!(host.current() instanceof TwinTurnTableActivity)) host.tap("Agree");
        host.tap("btn_settings");
        host.tap("Skins");
        return (SkinActivity) host.current();
    }

    /** A view of the row of the given skin (the bundle row comes first). */
    private static View row(SkinActivity a, int skin, int id) {
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Converts a list position into a child index: skin + 1 for the bundle row, less the first
        // visible position.
        return list.getChildAt(skin + 1 - list.getFirstVisiblePosition()).findViewById(id);
    }

    private static int discBase(Activity a) {
        TypedValue v = new TypedValue();
        // Resolves the theme's disc base attribute to the drawable it names, which differs between
        // skins.
        a.getTheme().resolveAttribute(R.attr.skin20DiscBase, v, true);
        return v.resourceId;
    }

    @Test
    public void skinsAreListedWithTheCurrentCheckedAndAnUnownedOneShowsItsPreview() {
        Host host = new Host();
        SkinActivity a = skins(host);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // billing setup failed: message
        // Dismisses that message.
        host.tap("OK");
        // The wait overlay is hidden once setup has answered.
        assertEquals(View.GONE, a.findViewById(R.id.screen_wait).getVisibility());
        // One row per skin plus the bundle row.
        assertEquals(1 + a.skins.size(), ((ListView) a.findViewById(R.id.listview)).getCount());
        assertTrue(row(a, 0, R.id.adapterRB).isShown());
        // Skin 0 is the current one at the start.
        assertTrue(((android.widget.RadioButton) row(a, 0, R.id.adapterRB)).isChecked());
        // Skin 2 is not owned, so tapping its title shows its preview; back closes the preview and
        // stays on this screen.
        host.tap(a.skins.get(2).title);
        View preview = a.findViewById(R.id.screen_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        host.tap("back");
        assertEquals(View.GONE, preview.getVisibility());
        assertSame(a, host.current());
    }

    @Test
    public void buyingWithoutAStoreGivesAMessageAndUnlocksNothing() {
        Host host = new Host();
        SkinActivity a = skins(host);
        // Clicking the price view starts the purchase.
        row(a, 2, R.id.adapterPrice).performClick();
        host.settle(200);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
        host.tap("OK");
        // Tapping the bundle title buys the bundle, which fails the same way.
        host.tap(a.getString(R.string.bundle_title));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
        host.tap("OK");
        for (SkinItem skin : a.skins) assertFalse(skin.purchased);
        assertTrue(row(a, 2, R.id.adapterPrice).isShown());
        host.tap(a.skins.get(2).title); // not owned: only its preview
        // The saved skin index stays at 0.
        assertEquals(0, host.app.getSharedPreferences(PrefConstants.PREF_NAME, 0).getInt(PrefConstants.PREF_KEY_SKIN_INDEX, 0));
    }

    @Test
    public void anOwnedSkinOnceChosenRestylesTheTurntableAndTheFreeOneRestoresIt() {
        Host host = new Host();
        SkinActivity a = skins(host);
        Activity first = host.stack.get(0).get();
        // Deck 1 is not loaded before the skin changes.
        assertFalse(host.service().loaded1);
        host.tap("OK");
        // Hands skin 1's sku to d before the buy.
        d.addPurchase(a.skins.get(1).sku);
        row(a, 1, R.id.adapterPrice).performClick();
        host.settle(200);
        assertTrue(a.skins.get(1).purchased);
        // Once bought, the row shows its radio button.
        assertTrue(row(a, 1, R.id.adapterRB).isShown());
        host.tap(a.skins.get(1).title);
        // Choosing it saves index 1.
        assertEquals(1, host.app.getSharedPreferences(PrefConstants.PREF_NAME, 0).getInt(PrefConstants.PREF_KEY_SKIN_INDEX, 0));
        host.tap("back");
        // Two backs leave skins and settings; the turntable comes back as a new activity themed
        // for skin 1.
        host.tap("back");
        Activity turntable = host.current();
        assertNotSame(first, turntable);
        assertEquals(R.drawable.disc_base_skin1, discBase(turntable));
        // Its JogViews draw in mode 1, which shows both discs as loaded without a record.
        assertTrue(host.service().loaded1 && host.service().loaded2);
        // The restarted screen still hears from the service: a track loaded on it shows its title.
        ((TwinTurnTableActivity) turntable).onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", DeckLoadTest.MP3.getPath()));
        host.settle(1500);
        assertEquals("test.mp3", ((TwinTurnTableActivity) turntable).titleText1.getText().toString());
        // Returns to skins from the rebuilt turntable, so skins() skips splash and Agree.
        a = skins(host);
        host.tap("OK");
        host.tap(a.skins.get(0).title);
        host.tap("back");
        host.tap("back");
        assertNotSame(turntable, host.current());
        // Skin 0 brings back the plain disc base on yet another new turntable.
        assertEquals(R.drawable.disc_base, discBase(host.current()));
    }

    @Test
    public void aPurchaseFoundByTheInventoryIsOwnedAndOffersTheAdsOption() {
        Host host = new Host();
        SkinActivity a = skins(host);
        d.addPurchase(a.skins.get(1).sku);
        // As the billing service answers setup on a device: the inventory is queried.
        new SetupFinishedListener(a).a(new k(0, "Setup successful."));
        assertTrue(a.skins.get(1).purchased);
        assertFalse(a.skins.get(2).purchased);
        // The found purchase is recorded under purchase in the default preferences, after which
        // the ads option in settings is enabled.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).contains("purchase"));
        host.tap("OK");
        host.tap("back");
        host.tap("back");
        host.tap("btn_settings");
        assertTrue(((ParametersActivity) host.current()).findPreference("pref_enableAds").isEnabled());
    }

    @Test
    public void withTheAmazonStoreTheObserverListsTheSkinsAndAPurchaseFails() {
        // STORE_TYPE is static and shared by the following tests, so finally sets it back to 0.
        PrefConstants.STORE_TYPE = 1;
        try {
            Host host = new Host();
            SkinActivity a = host.start(SkinActivity.class, new Intent());
            host.settle(100);
            // With this store no setup dialog is shown.
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(View.GONE, a.findViewById(R.id.screen_wait).getVisibility());
            // With this store the skin's price reads n.a.
            assertEquals("n.a", a.skins.get(2).price);
            row(a, 2, R.id.adapterPrice).performClick();
            host.settle(100);
            assertFalse(a.skins.get(2).purchased);
        } finally {
            PrefConstants.STORE_TYPE = 0;
        }
    }
}
