// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services Analytics):
// no hit leaves the device; every hit the trackers send is kept in getSentHits().
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final String clientId = UUID.randomUUID().toString();
    private final List<Tracker> trackers = new ArrayList<>();
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final StandInLogger logger = new StandInLogger();
    private volatile boolean dryRun;
    private volatile int localDispatchPeriod = 30 * 60;

    private GoogleAnalytics() {
    }

    /**
     * One instance per process.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * A new tracker that sends with this tracking id ("&tid").
     */
    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /**
     * Seconds between two dispatches of the stored hits; the stand-in keeps each hit at once.
     */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }

    /**
     * In dry run the hits are built but not sent; the stand-in keeps them either way.
     */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }

    /**
     * At Logger.LogLevel.VERBOSE every hit is written to the Android log.
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * The trackers made by newTracker, oldest first.
     */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }

    /**
     * Every hit sent so far, oldest first, as the parameter maps the trackers built.
     */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }

    String getClientId() {
        return clientId;
    }

    void store(Map<String, String> hit) {
        sentHits.add(hit);
        if (logger.getLogLevel() == Logger.LogLevel.VERBOSE)
            logger.verbose("Hit: " + hit);
    }

    private static final class StandInLogger implements Logger {
        private volatile int logLevel = LogLevel.WARNING;

        @Override
        public void setLogLevel(int level) {
            logLevel = level;
        }

        @Override
        public int getLogLevel() {
            return logLevel;
        }

        void verbose(String message) {
            android.util.Log.v("GAv4", message);
        }
    }
}
