// Stands in for ConnectionBuddy's com.zplesac.connectionbuddy.models.ConnectivityEvent (library not
// served): the network state at one moment.
package com.zplesac.connectionbuddy.models;

public class ConnectivityEvent {

    private final ConnectivityState state;

    public ConnectivityEvent(ConnectivityState state) {
        this.state = state;
    }

    public ConnectivityState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ConnectivityEvent{state=" + state + "}";
    }
}
