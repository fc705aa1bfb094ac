// Stand-in for com.google.android.gms.analytics.Logger (Google Play services Analytics): the log
// level of the analytics stand-in.
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    int getLogLevel();

    final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;

        private LogLevel() {
        }
    }
}
