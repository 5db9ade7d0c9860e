// Stand-in for the Play in-app billing v3 helper. No billing service exists here: a purchase flow
// fails at once and an inventory query finds no purchases, unless a test has recorded a purchase
// with addPurchase.
package com.android.vending.billing.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class d {
    private static final Set<String> purchasedSkus = new LinkedHashSet<>();
    private static int lastOrderId;

    /** Debug logging on or off. */
    public boolean a;
    /** Setup done. */
    public boolean c;
    public Context g;
    public ServiceConnection i;

    public d(Context context, String base64PublicKey) {
        g = context.getApplicationContext();
    }

    /** Test hook: records a purchase of the SKU, as if the user had bought it. */
    public static synchronized void addPurchase(String sku) {
        purchasedSkus.add(sku);
    }

    /** Writes a debug message to the log when debug logging is on. */
    public void c(String message) {
        if (a) {
            Log.d("IabHelper", message);
        }
    }

    /** Handles a purchase result; no purchase flow waits for one here, so always false. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Queries the owned purchases and answers the listener at once. */
    public void a(j listener) {
        l inventory = new l();
        synchronized (d.class) {
            for (String sku : purchasedSkus) {
                inventory.b.put(sku, newPurchase(sku, null));
            }
        }
        listener.a(new k(0, "Inventory refresh successful."), inventory);
    }

    /** Starts a purchase; it answers the listener at once. */
    public void a(Activity activity, String sku, int requestCode, h listener, String payload) {
        boolean purchased;
        synchronized (d.class) {
            purchased = purchasedSkus.contains(sku);
        }
        if (purchased) {
            listener.a(new k(0, "Success"), newPurchase(sku, payload));
        } else {
            listener.a(new k(3, "Billing service unavailable on device."), null);
        }
    }

    /** Disposes of the helper. */
    public void a() {
        c = false;
        i = null;
    }

    private static synchronized m newPurchase(String sku, String payload) {
        lastOrderId++;
        m purchase = new m();
        purchase.b = String.valueOf(lastOrderId);
        purchase.d = sku;
        purchase.f = 0;
        purchase.g = payload;
        return purchase;
    }
}
