/*
 * Opens the instructions screen when its preference is clicked, by starting InstructionsActivity
 * from the settings activity.
 */
package com.dorbeza.djstudiodemo;

import android.content.Intent;
import android.preference.Preference;

final class OpenInstructionsPreferenceListener implements Preference.OnPreferenceClickListener {
    final ParametersActivity activity;
    
    OpenInstructionsPreferenceListener(ParametersActivity activity) {
        this.activity = activity;
    }
    
    public final boolean onPreferenceClick(Preference preference) {
        Intent instrucText = new Intent(activity, InstructionsActivity.class);
        activity.startActivity(instrucText);
        // Returning false reports the click as not handled, so the preference's default click
        // behaviour still runs.
        return false;
    }
}
