/*
 * Handles the outcome of a skin purchase. When result.b() is true it shows an error message.
 * Otherwise, when purchase.f is 0 and the purchase passes SkinActivity.isValidPurchase, it marks
 * the skin whose sku equals purchase.d as purchased and, if the analytics tracker is ready, sends
 * a transaction hit and an item hit. When purchase.f is 1 or 2 it marks that skin as not purchased
 * instead. Every non-error case ends by rebuilding the skin adapter and hiding the wait indicator.
 */
package com.dorbeza.djstudiodemo;

import com.dorbeza.djstudio.model.SkinItem;
import com.dorbeza.djstudio.utils.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Map;

final class SkinPurchaseListener implements com.android.vending.billing.a.h {
    final SkinActivity activity;
    
    SkinPurchaseListener(SkinActivity activity) {
        this.activity = activity;
    }
    
    public final void a(com.android.vending.billing.a.k result, com.android.vending.billing.a.m purchase) {
        if (result.b()) {
            // The error path only hides the wait indicator and leaves the skin list as it is.
            activity.showMessage("Error purchasing: " + result);
            activity.setWaitVisible(false);
        } else {
            // a skin is unlocked only for a purchase whose signature checks out
            boolean valid = SkinActivity.isValidPurchase(purchase);
            // With f of 0 but a failed check, neither this branch nor the one for 1 or 2 runs, so
            // the list is rebuilt unchanged.
            if (purchase.f == 0 && valid) {
                ArrayList<SkinItem> skins = activity.skins;
                for (int i = 0; i < skins.size(); i++) {
                    SkinItem current = skins.get(i);
                    // Only the first skin whose sku matches purchase.d is changed, because the
                    // break below ends the scan.
                    if (purchase != null && purchase.d.equals(current.sku)) {
                        current.purchased = true;
                        activity.skins.set(i, current);
                        if (purchase != null && current != null) {
                            try {
                                // If the tracker's tracker field is still null, no hit is sent,
                                // but the skin stays unlocked.
                                AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity.getApplicationContext());
                                String transactionId = purchase.b;
                                String productId = purchase.d;
                                String productName = current.title;
                                // current.price holds the text SkinInventoryListener copied in.
                                // For example, "0.99" parses to 0.99, while text with a currency
                                // sign such as "$0.99" throws NumberFormatException, which skips
                                // only the analytics.
                                double productPrice = Double.parseDouble(current.price);
                                if (tracker.tracker != null) {
                                    // The transaction's revenue equals the single item's price,
                                    // with zero tax and shipping, in USD. The item hit repeats the
                                    // transaction id so that the two hits belong to the same
                                    // transaction.
                                    Map<String, String> transactionEvent = 
                                            new HitBuilders.TransactionBuilder()
                                            .setTransactionId(transactionId)
                                            .setAffiliation("In-App Store")
                                            .setRevenue(productPrice)
                                            .setTax(0.0)
                                            .setShipping(0.0)
                                            .setCurrencyCode("USD")
                                            .build();
                                    Map<String, String> itemEvent = 
                                            new HitBuilders.ItemBuilder()
                                            .setTransactionId(transactionId)
                                            .setName(productName)
                                            .setSku(productId)
                                            .setCategory("Skins")
                                            .setPrice(productPrice)
                                            .setQuantity(1)
                                            .setCurrencyCode("USD")
                                            .build();
                                    // The transaction hit is sent first, then the item hit, both
                                    // to the same tracker.
                                    tracker.tracker.send(transactionEvent);
                                    tracker.tracker.send(itemEvent);
                                }
                            } catch (final NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            } else if (purchase.f == 1 || purchase.f == 2) {
                ArrayList<SkinItem> skins = activity.skins;
                for (int i = 0; i < skins.size(); i++) {
                    SkinItem current = skins.get(i);
                    if (purchase != null && purchase.d.equals(current.sku)) {
                        current.purchased = false;
                        activity.skins.set(i, current);
                        break;
                    }
                }
            }
            // Runs after either branch and also when neither matched, so the list is redrawn from
            // the current flags.
            activity.setupSkinAdapter();
            activity.setWaitVisible(false);
        }
    }
}
