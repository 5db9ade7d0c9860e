/*
 * Each click flips player1's ready flag, so two clicks restore it. Nothing happens while the
 * service or player1 is null.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;

final class ReadyToggleListener1 implements View.OnClickListener {
    TwinTurnTableActivity activity;

    ReadyToggleListener1(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (activity.turnTableService != null && activity.turnTableService.player1 != null) {
            activity.turnTableService.player1.ready = !activity.turnTableService.player1.ready;
        }
    }
}
