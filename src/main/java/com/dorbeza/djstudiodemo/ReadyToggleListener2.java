/*
 * Each click flips player2's ready flag, so two clicks restore it. Nothing happens while the
 * service or player2 is null.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;

final class ReadyToggleListener2 implements View.OnClickListener {
    TwinTurnTableActivity activity;


    ReadyToggleListener2(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (activity.turnTableService != null && activity.turnTableService.player2 != null) {
            activity.turnTableService.player2.ready = !activity.turnTableService.player2.ready;
        }
    }
}
