// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services Analytics): sent hits
// are kept by the GoogleAnalytics stand-in, which made this tracker.
package com.google.android.gms.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private long sessionTimeoutSeconds = 30 * 60;
    private double sampleRate = 100.0;
    private long lastHitTime = -1;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    /**
     * A field sent with every later hit: "&tid" (tracking id), "&cd" (screen name), "&sf" (sample
     * rate) and any set by the caller.
     */
    public synchronized String get(String key) {
        return fields.get(key);
    }

    public synchronized void set(String key, String value) {
        if (value == null)
            fields.remove(key);
        else
            fields.put(key, value);
    }

    /**
     * The screen name ("&cd") of the later hits; null clears it.
     */
    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public synchronized boolean isExceptionReportingEnabled() {
        return exceptionReporting;
    }

    public synchronized void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public synchronized boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }

    public synchronized void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public synchronized boolean isAutoActivityTrackingEnabled() {
        return autoActivityTracking;
    }

    /**
     * After this many seconds without a hit, the next hit starts a new session ("&sc" = "start").
     */
    public synchronized void setSessionTimeout(long seconds) {
        sessionTimeoutSeconds = seconds;
    }

    public synchronized long getSessionTimeout() {
        return sessionTimeoutSeconds;
    }

    /**
     * The percentage (0 to 100) of clients whose hits are kept; the client id decides whether
     * this client is one of them.
     */
    public synchronized void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
        fields.put("&sf", Double.toString(sampleRate));
    }

    /**
     * Sends a hit: the tracker's fields, then params over them, plus the client id ("&cid").
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            hit = new HashMap<>(fields);
            hit.putAll(params);
            hit.put("&cid", analytics.getClientId());
            if (!inSample())
                return;

            long now = SystemClock.elapsedRealtime();
            if (lastHitTime < 0 || now - lastHitTime > sessionTimeoutSeconds * 1000)
                hit.put("&sc", "start");
            lastHitTime = now;
        }
        analytics.store(hit);
    }

    private boolean inSample() {
        // The client id maps to a bucket from 0 to 9999; 100% keeps every bucket.
        int bucket = Math.abs(analytics.getClientId().hashCode() % 10000);
        return bucket < sampleRate * 100;
    }
}
