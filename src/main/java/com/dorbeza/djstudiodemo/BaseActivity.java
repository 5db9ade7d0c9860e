/*
 * Keeps a TurnTableService connection that follows the activity's foreground state. onResume binds
 * through the application context with auto-create, and onPause unbinds. The serviceBound flag
 * guards both paths, so each bind is paired with one unbind. turnTableService is filled in later
 * by onServiceConnected and cleared by onServiceDisconnected, so subclasses see null until the
 * connection callback arrives.
 */
package com.dorbeza.djstudiodemo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorbeza.djstudio.service.TurnTableBinder;
import com.dorbeza.djstudio.service.TurnTableService;

public class BaseActivity extends SherlockFragmentActivity implements
        ServiceConnection {
    AudioManager audioManager;
    TurnTableService turnTableService;
    /**
     * Set true as soon as bindService is called, before the connection callback has delivered the
     * service.
     */
    boolean serviceBound = false;

    @Override
    protected void onPause() {
        if (serviceBound) {
            try {
                this.getApplicationContext().unbindService(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            serviceBound = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!serviceBound) {
            Intent i = new Intent(this.getApplicationContext(),
                    TurnTableService.class);
            this.getApplicationContext().bindService(i, this,
                    Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast holds only if the service hands out a TurnTableBinder from its bind call.
        TurnTableBinder turnTableBinder = (TurnTableBinder) binder;
        turnTableService = turnTableBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        turnTableService = null;

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
