// Stand-in for Play services analytics: keeps the install referrer of the last broadcast.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /** The "referrer" extra of the last broadcast received, or null. */
    public static volatile String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("referrer");
        if (value != null) {
            referrer = value;
        }
    }
}
