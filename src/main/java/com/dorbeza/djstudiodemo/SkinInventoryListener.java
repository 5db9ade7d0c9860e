/*
 * Receives the result of the skin query. When result.b() is true it shows a failure message and
 * still builds the skin list. Otherwise it copies text from the entry in inventory.a for each
 * skin's sku, and it marks a skin purchased when inventory.a(sku) returns a purchase that passes
 * SkinActivity.isValidPurchase and whose f is 0. It also unlocks the skin at index 6 when the key
 * product passes the same check, and unlocks every skin for an authorized device id. Each path
 * ends by building the adapter and hiding the wait indicator.
 */
package com.dorbeza.djstudiodemo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorbeza.djstudio.model.SkinItem;
import com.dorbeza.djstudio.utils.TimeFormatter;

import java.util.ArrayList;

final class SkinInventoryListener implements com.android.vending.billing.a.j {
    final SkinActivity activity;
    
    SkinInventoryListener(SkinActivity activity) {
        this.activity = activity;
    }
    
    public final void a(com.android.vending.billing.a.k result, com.android.vending.billing.a.l inventory) {
        // The adapter is still built on failure, from the skins as they stand, so the list appears
        // without the queried text.
        if (result.b()) {
            activity.showMessage("Failed to query skins: " + result);
            activity.setupSkinAdapter();
            activity.setWaitVisible(false);
        } else {
            ArrayList<SkinItem> skins = activity.skins;
            for (int i = 0; i < skins.size(); i++) {
                SkinItem current = skins.get(i);
                String sku = current.sku;
                // When inventory.a has an entry for this sku, its d, e and f replace the skin's
                // price, title and description. A sku with no entry keeps its current text.
                com.android.vending.billing.a.o skinDetails = inventory.a.get(sku);
                if (skinDetails != null) {
                    current.price = skinDetails.d;
                    current.title = skinDetails.e;
                    current.description = skinDetails.f;
                }
                com.android.vending.billing.a.m purchase = inventory.a(current.sku);
                boolean valid = false;
                if (purchase != null) {
                    // an owned purchase counts once its signature checks out
                    valid = SkinActivity.isValidPurchase(purchase);
                }
                if (valid) {
                    // A valid purchase sets purchased to true only when f is 0; with any other f
                    // it sets purchased to false. Each purchased skin writes its index to the
                    // "purchase" preference, so when skins 2 and 4 are both purchased, 4 is the
                    // one saved.
                    current.purchased = (purchase.f == 0);
                    if (current.purchased) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        if (prefs != null) {
                            prefs.edit().putInt("purchase", i).commit();
                        }
                    }
                }
                if (skinDetails != null || valid) {
                    activity.skins.set(i, current);
                }
            }
            com.android.vending.billing.a.m basic = inventory.a("com.dorbeza.djstudio.key");
            if (basic != null && SkinActivity.isValidPurchase(basic)) {
                // Requires at least seven skins. Index 6 is written to "purchase" after the loop,
                // so it replaces any index the loop saved.
                SkinItem current = skins.get(6);
                current.purchased = true;
                activity.skins.set(6, current);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                if (prefs != null) {
                    prefs.edit().putInt("purchase", 6).commit();
                }
            }
            // For a device id that isDeviceAuthorized accepts, every skin is marked purchased, and
            // the saved "purchase" index is left as it is.
            if (activity.isDeviceAuthorized(TimeFormatter.getDeviceId())) {
                for (int i = 0; i < skins.size(); i++) {
                    SkinItem current = skins.get(i);
                    current.purchased = true;
                    activity.skins.set(i, current);
                }
            }
            activity.setupSkinAdapter();
            activity.setWaitVisible(false);
        }
    }
}
