/*
 * Calls refreshDisplay for one stored index. It catches any exception and prints its stack trace,
 * so a failed refresh does not propagate out of run.
 */
package com.dorbeza.djstudiodemo;

final class RefreshDisplayRunnable implements Runnable {
    private final int index;
    TwinTurnTableActivity activity;

    RefreshDisplayRunnable(TwinTurnTableActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public final void run() {
        try {
            activity.refreshDisplay(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
