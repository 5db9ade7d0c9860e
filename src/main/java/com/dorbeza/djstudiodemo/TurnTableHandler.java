/*
 * Forwards each non-null message to the activity's handleEvent, passing what, arg1 and arg2. The
 * message's obj and data bundle are not passed on.
 */
package com.dorbeza.djstudiodemo;

import android.os.Handler;
import android.os.Message;

final class TurnTableHandler extends Handler {
    final TwinTurnTableActivity activity;
    
    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * creates it.
     */
    TurnTableHandler(TwinTurnTableActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            activity.handleEvent(msg.what, msg.arg1, msg.arg2);
        }
    }
}
