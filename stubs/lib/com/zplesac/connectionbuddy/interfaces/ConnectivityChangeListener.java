// Stands in for ConnectionBuddy's com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
// (library not served).
package com.zplesac.connectionbuddy.interfaces;

import com.zplesac.connectionbuddy.models.ConnectivityEvent;

/** Told on the main thread each time the network goes from connected to not, or back. */
public interface ConnectivityChangeListener {
    void onConnectionChange(ConnectivityEvent event);
}
