// Stands in for ConnectionBuddy's com.zplesac.connectionbuddy.ConnectionBuddyConfiguration (library
// not served): what ConnectionBuddy.init needs, the application context.
package com.zplesac.connectionbuddy;

import android.content.Context;

public class ConnectionBuddyConfiguration {

    private final Context context;

    private ConnectionBuddyConfiguration(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unlike the library's Builder, this one has no option setters and keeps only the application
     * context.
     */
    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ConnectionBuddyConfiguration build() {
            return new ConnectionBuddyConfiguration(context);
        }
    }
}
