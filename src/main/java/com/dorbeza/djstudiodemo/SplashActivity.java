/*
 * Shows the splash screen, writes default preferences on first launch, asks for EULA consent and
 * then starts the main turntable screen. After consent, launchTask is posted on handler with a
 * delay. It runs InitTask, which initializes TimeFormatter off the UI thread and then calls
 * launchMain. launchMain forwards the launch intent's data and type to TwinTurnTableActivity and
 * finishes the splash. onPause removes the pending task and onResume posts it again, so the launch
 * happens only while the splash is in front.
 */
package com.dorbeza.djstudiodemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import com.dorbeza.djstudio.utils.TimeFormatter;
import com.multiscreen.compat.hardware.display.manager.support.DisplayManagerHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Created with the activity on the main thread and bound to its looper, so launchTask runs on
     * the UI thread.
     */
    Handler handler = new Handler();
    /**
     * EulaAgreeListener posts this same instance, and launchMain and onPause remove it; removal
     * only works on the identical object that was posted.
     */
    Runnable launchTask = new LaunchRunnable(this);
    private static final byte[] KEY_BYTES = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private com.google.android.a.a.h licenseChecker;

    final public void launchMain() {
        // Drops any launchTask still pending, so a later post cannot start another InitTask and a
        // second main screen.
        handler.removeCallbacks(launchTask);

        Intent intent = new Intent(SplashActivity.this, TwinTurnTableActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (getIntent() != null) {
            // Passes on the data URI and MIME type this activity was started with, so content
            // opened through the splash reaches the turntable screen.
            intent.setDataAndType(getIntent().getData(), getIntent().getType());
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Operator precedence groups this as (prefs != null and key missing) or not ad-free.
        // Example: if the key exists but the app is not ad-free, ads are forced back on even if
        // the user turned them off. If the key exists and the app is ad-free, nothing changes.
        if (prefs != null && !prefs.contains("pref_enableAds") || !TimeFormatter.isAdFree(getApplicationContext())) {
            prefs.edit().putBoolean("pref_enableAds", true).commit();
        }

        SharedPreferences threadDb = this.getSharedPreferences("database", MODE_PRIVATE);
        // firstLaunch_500 defaults to true, so these defaults are written once and the flag is
        // cleared right after them.
        if (threadDb == null || threadDb.getBoolean("firstLaunch_500", true)) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_enableJNI", true);
            editor.putBoolean("pref_enableScratch", false);
            editor.putBoolean("pref_split", false);
            editor.putBoolean("pref_enableStretch", false);
            editor.putBoolean("pref_enableCueing", false);
            editor.putBoolean("pref_enableAutomix", false);
            editor.putBoolean("pref_enableRandomAutomix", false);

            // Below Froyo the native path is turned off. Honeycomb and later set it back to true,
            // and the TV check at the end can override either value.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                editor.putBoolean("pref_enableJNI", false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                editor.putBoolean("pref_enableJNI", true);
                // The shared DisplayManagerHelper instance is created here only if none has been
                // set yet.
                if (DisplayManagerHelper.instance == null) {
                    DisplayManagerHelper.instance = new DisplayManagerHelper(SplashActivity.this);
                }
                // split mode only with more than one display on a large screen that is not a TV
                if (DisplayManagerHelper.instance.getDisplayCount() > 1 &&
                        (getResources().getConfiguration().screenLayout &
                                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                        && !getPackageManager().hasSystemFeature("com.google.android.tv")) {
                    editor.putBoolean("pref_split", true);
                } else {
                    editor.putBoolean("pref_split", false);
                }
            }
            // A TV runs last so it overrides earlier values. Example: a Honeycomb-or-later TV
            // first gets pref_enableJNI true, then false here; the last put wins, so false is
            // stored.
            if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
                editor.putBoolean("pref_enableJNI", false);
                editor.putBoolean("pref_enableScratch", false);
            }
            // The defaults are committed before the first-launch flag is cleared, so if the
            // process stops between the two writes, the defaults are written again on the next
            // launch.
            editor.commit();


            SharedPreferences.Editor threadDbEditor = threadDb.edit();
            threadDbEditor.putBoolean("firstLaunch_500", false);
            threadDbEditor.commit();


        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2:
                // Id 2 is the EULA dialog. It is not cancelable, so Back cannot dismiss it and
                // only Agree or Cancel can. Any other id returns null.
                dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("Wellcome").setMessage(R.string.eula)
                        .setPositiveButton("Agree", new EulaAgreeListener(this))
                        .setNegativeButton("Cancel", new EulaCancelListener(this))
                        .setCancelable(false)
                        .create();
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (licenseChecker != null)
            licenseChecker.a();
        super.onDestroy();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending launch keeps the main screen from opening while the splash is
        // paused; onResume posts it again.
        handler.removeCallbacks(launchTask);
    }

    @Override
    protected void onResume() {

        SharedPreferences threadDb = getSharedPreferences("database", MODE_PRIVATE);
        // Without stored consent (the default is false), the EULA dialog is shown and the launch
        // waits for Agree, which posts it after 1500 ms. With consent, the launch is posted after
        // 1000 ms.
        if (!threadDb.getBoolean("", false)) {
            showDialog(2);
        } else {
            handler.postDelayed(launchTask, 1000);
        }
        super.onResume();

    }

}
