/*
 * Handles the EULA dialog's Cancel button. It stores false under eula-accepted in the private
 * "database" preferences and finishes SplashActivity, so the main screen is never launched from
 * here.
 */
package com.dorbeza.djstudiodemo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaCancelListener implements DialogInterface.OnClickListener {
    SplashActivity activity;

    EulaCancelListener(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences threadDb = activity.getSharedPreferences("database", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = threadDb.edit();
        editor.putBoolean("eula-accepted", false);
        editor.commit();

        // No launchTask is posted on this path, so finishing ends the splash without
        // initialization.
        activity.finish();
    }
}
