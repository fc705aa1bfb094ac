// Stands in for ConnectionBuddy's com.zplesac.connectionbuddy.models.ConnectivityState (library not
// served).
package com.zplesac.connectionbuddy.models;

public enum ConnectivityState {
    CONNECTED,
    DISCONNECTED
}
