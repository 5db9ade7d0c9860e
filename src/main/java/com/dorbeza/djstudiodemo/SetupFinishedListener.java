package com.dorbeza.djstudiodemo;

/**
 * Billing setup result: on failure the skins are listed as they are, otherwise the inventory is
 * queried and answers through the activity's inventoryListener.
 */
final class SetupFinishedListener implements com.android.vending.billing.a.i {
    final SkinActivity activity;

    SetupFinishedListener(SkinActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(com.android.vending.billing.a.k result) {
        if (result.b()) {
            activity.showMessage("Problem setting up in-app billing: " + result);
            activity.setupSkinAdapter();
            activity.setWaitVisible(false);
        } else if (activity.billingHelper != null) {
            activity.billingHelper.a(activity.inventoryListener);
        }
    }
}
