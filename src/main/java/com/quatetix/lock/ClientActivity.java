/*
 * Binds to the Workers service for as long as the screen is started and keeps its IWorker proxy.
 * refresh asks the service to reload profiles only while bound, and only when MProfiles reports a
 * pending change.
 */
package com.quatetix.lock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quatetix.lock.aidl.IWorker;
import com.quatetix.lock.utiles.MProfiles;

/**
 * A screen bound to the lock service while it is started; serviceClient is set once connected.
 */
public class ClientActivity extends AbsActivity implements ServiceConnection {
    IWorker serviceClient;

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, Workers.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(this);
        // Cleared at once, since onServiceDisconnected is not called on unbind.
        serviceClient = null;
        super.onStop();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceClient = IWorker.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        serviceClient = null;
    }

    /** Lets the service read the profiles again when they changed. */
    public void refresh() {
        // Does nothing before the connection arrives or after onStop.
        if (serviceClient != null && MProfiles.needsSync()) {
            try {
                serviceClient.sync();
            } catch (Exception e) {
                // A remote failure is printed and otherwise ignored.
                e.printStackTrace();
            }
        }
    }
}
