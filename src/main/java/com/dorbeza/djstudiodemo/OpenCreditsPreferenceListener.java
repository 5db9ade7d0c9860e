/*
 * Opens the credits screen when its preference is clicked, by starting CreditsActivity from the
 * settings activity.
 */
package com.dorbeza.djstudiodemo;

import android.content.Intent;
import android.preference.Preference;

final class OpenCreditsPreferenceListener implements Preference.OnPreferenceClickListener {
    final ParametersActivity activity;
    
    OpenCreditsPreferenceListener(ParametersActivity activity) {
        this.activity = activity;
    }
    
    public final boolean onPreferenceClick(Preference preference) {
        Intent credText = new Intent(activity, CreditsActivity.class);
        activity.startActivity(credText);
        // Returning false reports the click as not handled, so the preference's default click
        // behaviour still runs.
        return false;
    }
}
