/*
 * On the first touch of the deck one view, seeks player1 to its holdEnd position. Moves and
 * releases are ignored. Returning false leaves the event unconsumed, so it still reaches the
 * view's own touch handling.
 */
package com.dorbeza.djstudiodemo;

import android.view.MotionEvent;
import android.view.View;

final class DeckOneTouchListener implements View.OnTouchListener {
    TwinTurnTableActivity activity;

    DeckOneTouchListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        if (activity.turnTableService != null && activity.turnTableService.player1 != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                activity.turnTableService.player1.seekTo(activity.turnTableService.player1.holdEnd);
            }
        }
        return false;
    }
}
