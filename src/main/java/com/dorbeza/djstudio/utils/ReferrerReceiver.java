/*
 * Hands each received broadcast, with its Context and Intent, to a new Google Analytics
 * CampaignTrackingReceiver so campaign referral data is processed.
 */
package com.dorbeza.djstudio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class ReferrerReceiver extends BroadcastReceiver {

	public ReferrerReceiver() {}

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		new CampaignTrackingReceiver().onReceive(context, intent);
	}
}
