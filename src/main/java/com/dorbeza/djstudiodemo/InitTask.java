/*
 * Runs TimeFormatter.initialize with the application context on a background thread. When that
 * finishes, it calls SplashActivity.launchMain on the UI thread, so the main screen opens only
 * after initialization.
 */
package com.dorbeza.djstudiodemo;

import android.os.AsyncTask;
import com.dorbeza.djstudio.utils.TimeFormatter;

final class InitTask extends AsyncTask<Void, Void, Void> {
    SplashActivity activity;


    InitTask(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    final protected void onProgressUpdate(Void... values) {

    }

    final protected Void doInBackground(Void... params) {
        TimeFormatter.initialize(
                activity.getApplicationContext());
        return null;
    }

    final protected void onPostExecute(Void result) {
        activity.launchMain();
    }
}
