/*
 * Runs on the Timer's thread and hands the UI update to uiHandler. It removes any still-queued
 * uiUpdater first, so at most one update is waiting at a time.
 */
package com.dorbeza.djstudiodemo;

import java.util.TimerTask;

final class UiRefreshTask extends TimerTask {
    TwinTurnTableActivity activity;

    UiRefreshTask(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.uiHandler.removeCallbacks(activity.uiUpdater);
        activity.uiHandler.post(activity.uiUpdater);
    }
}
