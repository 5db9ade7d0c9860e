// Stand-in for the Play in-app billing v3 helper's service connection. There is no billing
// service to talk to, so a connection only reports that billing is unavailable.
package com.android.vending.billing.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class e implements ServiceConnection {
    final d helper;
    final i listener;

    public e(d helper, i listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (listener != null) {
            listener.a(new k(3, "Billing service unavailable on device."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
