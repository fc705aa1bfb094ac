/*
 * Builds and sends timing hits to an analytics Tracker through chained setters. Category,
 * variable, label and value go straight into one TimingBuilder, while the screen name and custom
 * dimensions are held until track. Track copies the dimensions into the builder, sets the
 * tracker's screen name for the send, and then resets it to null. The builder is kept for the
 * object's whole life, so values set before one track still apply to the next.
 */
package net.vallavan.android.bloodhound.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

public final class TimingTracker {
    @NonNull
    private final HitBuilders.TimingBuilder builder;
    private final Tracker tracker;
    private String screenName;
    private Dimension[] dimensions;

    public TimingTracker(Tracker tracker) {
        this.tracker = tracker;
        this.builder = new HitBuilders.TimingBuilder();
    }

    @NonNull
    public static TimingTracker from(Tracker tracker) {
        return new TimingTracker(tracker);
    }

    @NonNull
    public TimingTracker screenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    @NonNull
    public TimingTracker category(String category) {
        this.builder.setCategory(category);
        return this;
    }

    @NonNull
    public TimingTracker variable(String variable) {
        this.builder.setVariable(variable);
        return this;
    }

    @NonNull
    public TimingTracker label(@Nullable String label) {
        // A null label is skipped, which leaves any label already set on the builder in place.
        if(label != null) {
            this.builder.setLabel(label);
        }

        return this;
    }

    @NonNull
    public TimingTracker value(long timeInMillis) {
        this.builder.setValue(timeInMillis);
        return this;
    }

    @NonNull
    public TimingTracker customDimension(Dimension dimension) {
        if(this.dimensions != null) {
            // Grows the array by one slot on each call and keeps the order in which dimensions
            // were added.
            this.dimensions = Arrays.copyOf(this.dimensions, this.dimensions.length + 1);
            this.dimensions[this.dimensions.length - 1] = dimension;
        } else {
            this.dimensions = new Dimension[]{dimension};
        }

        return this;
    }

    public void track() {
        if(this.dimensions != null && this.dimensions.length > 0) {
            Dimension[] allDimensions = this.dimensions;
            int count = allDimensions.length;

            for(int i = 0; i < count; ++i) {
                Dimension dimension = allDimensions[i];
                // The dimensions array is never cleared, so every later track call applies the
                // same dimensions again.
                this.builder.setCustomDimension(dimension.index, dimension.value);
            }
        }

        // the screen name only applies to this hit, so it is cleared afterwards
        this.tracker.setScreenName(this.screenName);
        this.tracker.send(this.builder.build());
        this.tracker.setScreenName(null);
    }
}
