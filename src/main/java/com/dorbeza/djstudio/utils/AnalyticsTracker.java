/*
 * Wraps one Google Analytics tracker in a lazily created singleton and sends timing and
 * screen-view hits through it. getInstance must be called with a Context before either send method
 * is reachable.
 */
package com.dorbeza.djstudio.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {
	
	private static AnalyticsTracker instance;

	private AnalyticsTracker(Context c) {
		 analytics = GoogleAnalytics.getInstance(c);
		 tracker = analytics.newTracker("UA-XXXXXXXX-X");
	     
	     // Set dispatch period.
	     analytics.setLocalDispatchPeriod(30);
	}

	/**
	 * Only the first call's Context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static AnalyticsTracker getInstance(Context c) {
		if(instance == null) {
			instance = new AnalyticsTracker(c);
		}
		return instance;
	}

	private GoogleAnalytics analytics;
	public Tracker tracker;

	public final void sendTiming (long value, String variable) {
		if (this.tracker != null) {
			this.tracker.send(
					new HitBuilders.TimingBuilder()
					.setCategory("Load")
					.setValue(value)
					.setVariable(variable)
					.setLabel(null)
					.build());
		}
	}

	public final void sendScreenView (String screenName) {
		if (this.tracker != null) {
			// The name is set on the tracker before the hit is built so the screen-view hit
			// carries it.
			this.tracker.setScreenName(screenName);
			this.tracker.send (new HitBuilders.ScreenViewBuilder().build());
		}
	}

}
