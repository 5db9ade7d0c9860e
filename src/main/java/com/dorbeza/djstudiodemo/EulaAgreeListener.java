/*
 * Handles the EULA dialog's Agree button. It records consent in the private "database"
 * preferences, then posts SplashActivity's launchTask to run after 1500 ms, which starts
 * initialization and then the main screen.
 */
package com.dorbeza.djstudiodemo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAgreeListener implements DialogInterface.OnClickListener {
    SplashActivity activity;

    EulaAgreeListener(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        //store user consent to database
        SharedPreferences threadDb = activity.getSharedPreferences("database", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = threadDb.edit();
        editor.putBoolean("", true);
        // commit() writes synchronously, so the consent is stored before the delayed launch is
        // posted.
        editor.commit();
        activity.handler.postDelayed(activity.launchTask, 1500);
    }
}
