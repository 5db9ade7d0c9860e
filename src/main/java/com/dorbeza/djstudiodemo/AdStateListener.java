/*
 * Reacts to ad lifecycle callbacks for TwinTurnTableActivity. Closing an ad requests the next ad
 * and then opens the browser. Leaving the app through an ad also opens the browser. Load success
 * and failure only pass through to the base class.
 */
package com.dorbeza.djstudiodemo;

import com.google.android.gms.ads.AdListener;

final class AdStateListener extends AdListener {
    TwinTurnTableActivity activity;

    AdStateListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        activity.loadAd();
        activity.openBrowser();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
        activity.openBrowser();
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }

}
