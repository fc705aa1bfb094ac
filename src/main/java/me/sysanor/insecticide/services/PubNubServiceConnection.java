/*
 * Tracks the binding to PubNubBackgroundService. On connect it takes the service from the binder,
 * marks itself bound and runs an optional callback; on disconnect it clears the flag and runs
 * another. MessageServiceProvider reads the fields directly, and the chained setters let the
 * callbacks be set where the connection is created.
 */
package me.sysanor.insecticide.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import me.sysanor.insecticide.utils.Logger;

public class PubNubServiceConnection implements ServiceConnection {
    private static final String TAG = PubNubServiceConnection.class.getSimpleName();
    PubNubBackgroundService service;
    public boolean isBound;

    Runnable onServiceBound;
    Runnable onServiceDisconnected;


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.INSTANCE.v(TAG, "[onServiceConnected] " + componentName + " " + iBinder);
        // Binders of any other type are ignored, leaving service, isBound and the callback
        // untouched.
        if (iBinder instanceof PubNubBackgroundService.PubNubServiceBinder) {
            service = ((PubNubBackgroundService.PubNubServiceBinder) iBinder).getService();
            isBound = true;

            if (onServiceBound != null) {
                onServiceBound.run();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The service reference is kept here, which is why callers check isBound as well as
        // service before using it.
        isBound = false;

        if (onServiceDisconnected != null) {
            onServiceDisconnected.run();
        }
    }

    /**
     * Returns this so that calls can be chained.
     */
    public PubNubServiceConnection setOnServiceBound(Runnable onServiceBound) {
        this.onServiceBound = onServiceBound;
        return this;
    }

    public PubNubServiceConnection setOnServiceDisconnected(Runnable onServiceDisconnected) {
        this.onServiceDisconnected = onServiceDisconnected;
        return this;
    }
}
