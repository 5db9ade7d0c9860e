/*
 * Posted on SplashActivity's handler. Each run creates and executes a new InitTask, because an
 * AsyncTask instance can be executed only once.
 */
package com.dorbeza.djstudiodemo;

final class LaunchRunnable implements Runnable {
    SplashActivity activity;

    LaunchRunnable(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        (new InitTask(activity)).execute();
    }
}
