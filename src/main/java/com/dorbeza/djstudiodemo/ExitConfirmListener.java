/*
 * Confirms exit from TwinTurnTableActivity. It pauses whichever of the two players is loaded,
 * stops the turntable service and finishes the activity.
 */
package com.dorbeza.djstudiodemo;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    TwinTurnTableActivity activity;

    ExitConfirmListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (activity.turnTableService != null) {
            if (activity.turnTableService.player1 != null)
                activity.turnTableService.player1.pause();
            if (activity.turnTableService.player2 != null)
                activity.turnTableService.player2.pause();
        }
        // Runs even when turnTableService is null; only the pausing above depends on the service.
        activity.stopTurnTableService();
        activity.finish();
    }
}
