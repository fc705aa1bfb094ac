// Stands in for ConnectionBuddy's com.zplesac.connectionbuddy.ConnectionBuddy (library not served):
// reads the network state from Android's ConnectivityManager and tells registered listeners when
// a CONNECTIVITY_ACTION broadcast changes it.
package com.zplesac.connectionbuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;
import com.zplesac.connectionbuddy.models.ConnectivityState;

import java.util.HashMap;
import java.util.Map;

public class ConnectionBuddy {

    private static final ConnectionBuddy INSTANCE = new ConnectionBuddy();

    private ConnectionBuddyConfiguration configuration;
    private final Map<Object, BroadcastReceiver> receivers = new HashMap<>();

    private ConnectionBuddy() {
    }

    public static ConnectionBuddy getInstance() {
        return INSTANCE;
    }

    public void init(ConnectionBuddyConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The state now: CONNECTED when the active network is connected. */
    public ConnectivityEvent getConnectivityEvent() {
        return new ConnectivityEvent(hasNetworkConnection() ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED);
    }

    @SuppressWarnings("deprecation")
    public boolean hasNetworkConnection() {
        ConnectivityManager manager = (ConnectivityManager) configuration.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Registers the listener under key (one listener per key; a second registration replaces the
     * first). It is told only of changes: the state at registration is the starting point.
     */
    @SuppressWarnings("deprecation")
    public void registerForConnectivityEvents(Object key, final ConnectivityChangeListener listener) {
        unregisterFromConnectivityEvents(key);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private ConnectivityState last = getConnectivityEvent().getState();

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityEvent event = getConnectivityEvent();
                if (event.getState() != last) {
                    last = event.getState();
                    listener.onConnectionChange(event);
                }
            }
        };
        receivers.put(key, receiver);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = configuration.getContext();
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregisterFromConnectivityEvents(Object key) {
        BroadcastReceiver receiver = receivers.remove(key);
        if (receiver != null) {
            configuration.getContext().unregisterReceiver(receiver);
        }
    }
}
