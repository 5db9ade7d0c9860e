/*
 * Opens the skin list when its preference is clicked, by starting SkinActivity from the settings
 * activity.
 */
package com.dorbeza.djstudiodemo;

import android.content.Intent;
import android.preference.Preference;

final class OpenSkinPreferenceListener implements Preference.OnPreferenceClickListener {
    final ParametersActivity activity;
    
    OpenSkinPreferenceListener(ParametersActivity activity) {
        this.activity = activity;
    }
    
    public final boolean onPreferenceClick(Preference preference) {
        Intent skinList = new Intent(activity, SkinActivity.class);
        activity.startActivity(skinList);
        // Returning false reports the click as not handled, so the preference's default click
        // behaviour still runs.
        return false;
    }
}
