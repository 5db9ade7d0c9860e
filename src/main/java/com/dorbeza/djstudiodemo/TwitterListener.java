package com.dorbeza.djstudiodemo;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class TwitterListener implements Preference.OnPreferenceClickListener {
    final ParametersActivity activity;

    TwitterListener(ParametersActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the network's page in the browser; returning false leaves the click unconsumed.
     */
    public final boolean onPreferenceClick(Preference preference) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/")));
        return false;
    }
}
