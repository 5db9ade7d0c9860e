/*
 * Flips the activity's automix flag on each click, shows a short toast, saves the new value under
 * pref_enableAutomix and then applies it. Clicks do nothing until turnTableService is set.
 */
package com.dorbeza.djstudiodemo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

final class AutomixToggleListener implements View.OnClickListener {
    TwinTurnTableActivity activity;

    AutomixToggleListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (activity.turnTableService != null) {
            if (!activity.automixEnabled) {
                activity.automixEnabled = true;
                Toast.makeText(activity.getApplicationContext(), "Automix ON", Toast.LENGTH_SHORT).show();
            } else {
                activity.automixEnabled = false;
                Toast.makeText(activity.getApplicationContext(), "Automix OFF", Toast.LENGTH_SHORT).show();
            }
            // The value is written with commit(), which is synchronous, so the stored preference
            // already matches the flag when applyAutomix is called.
            SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
            prefEditor.putBoolean("pref_enableAutomix", activity.automixEnabled);
            prefEditor.commit();
            activity.applyAutomix();
        }
    }
}
