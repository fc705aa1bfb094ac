package net.vallavan.android.bloodhound;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

/**
 * Sets up Google Analytics for an app: {@link #with(Context, String)} makes the tracker of a
 * tracking id, and each setter applies its setting at once to that tracker or to GoogleAnalytics,
 * so the chain needs no final build call.
 */
public final class BloodHound {

    private final GoogleAnalytics analytics;
    private final Tracker tracker;
    private int sessionLimit;

    private BloodHound(GoogleAnalytics analytics, Tracker tracker) {
        this.analytics = analytics;
        this.tracker = tracker;
    }

    @NonNull
    public static BloodHound with(@NonNull Context context, @NonNull String trackingId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        return new BloodHound(analytics, analytics.newTracker(trackingId));
    }

    @NonNull
    public BloodHound enableExceptionReporting(boolean enable) {
        tracker.enableExceptionReporting(enable);
        return this;
    }

    @NonNull
    public BloodHound enableAdvertisingIdCollection(boolean enable) {
        tracker.enableAdvertisingIdCollection(enable);
        return this;
    }

    @NonNull
    public BloodHound enableAutoActivityTracking(boolean enable) {
        tracker.enableAutoActivityTracking(enable);
        return this;
    }

    /**
     * Seconds without a hit after which the next hit starts a new session.
     */
    @NonNull
    public BloodHound setSessionTimeout(int seconds) {
        tracker.setSessionTimeout(seconds);
        return this;
    }

    /**
     * The percentage of clients that send hits; 100.0 keeps every hit.
     */
    @NonNull
    public BloodHound setSampleRate(double sampleRate) {
        tracker.setSampleRate(sampleRate);
        return this;
    }

    @NonNull
    public BloodHound setLocalDispatchPeriod(int seconds) {
        analytics.setLocalDispatchPeriod(seconds);
        return this;
    }

    /**
     * true logs every hit (verbose), false only warnings.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public BloodHound enableLogging(boolean enable) {
        analytics.getLogger().setLogLevel(enable ? Logger.LogLevel.VERBOSE : Logger.LogLevel.WARNING);
        return this;
    }

    @NonNull
    public BloodHound enableDryRun(boolean enable) {
        analytics.setDryRun(enable);
        return this;
    }

    /**
     * Kept with this setup (getSessionLimit); Google Analytics itself has no such setting.
     */
    @NonNull
    public BloodHound setSessionLimit(int sessionLimit) {
        this.sessionLimit = sessionLimit;
        return this;
    }

    public int getSessionLimit() {
        return sessionLimit;
    }
}
