/*
 * Calls refreshDisplay with -1. It catches and prints any exception, so a failure does not
 * propagate out of run.
 */
package com.dorbeza.djstudiodemo;

final class ResetDisplayRunnable implements Runnable {
    TwinTurnTableActivity activity;

    ResetDisplayRunnable(TwinTurnTableActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            activity.refreshDisplay(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
