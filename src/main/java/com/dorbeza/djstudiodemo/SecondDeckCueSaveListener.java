/*
 * On a touch-down on its view, stores player2's current position as its cue position and shows a
 * short toast with that time, formatted by TimeFormatter. Nothing happens while the service or
 * player2 is still null.
 */
package com.dorbeza.djstudiodemo;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dorbeza.djstudio.utils.TimeFormatter;

final class SecondDeckCueSaveListener implements View.OnTouchListener {
    final TwinTurnTableActivity activity;
    
    SecondDeckCueSaveListener(TwinTurnTableActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (activity.turnTableService != null && activity.turnTableService.player2 != null) {
            // Only ACTION_DOWN saves the cue, so a single press saves it once and not again on
            // each move or lift.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.turnTableService.player2.cuePosition = activity.turnTableService.player2.position;
                final String messageForSaveCue = "save CUE (@ " + TimeFormatter.format(activity.turnTableService.player2.cuePosition) + ")";
                Toast.makeText(activity.getApplicationContext(), messageForSaveCue, Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
