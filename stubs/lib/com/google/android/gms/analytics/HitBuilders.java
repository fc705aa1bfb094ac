// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services Analytics):
// builds the parameter map of a hit, with the Measurement Protocol parameter names.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();

        protected final void set(String key, String value) {
            if (value == null)
                params.remove(key);
            else
                params.put(key, value);
        }

        /**
         * "&cd" + index, for example "&cd2" for index 2.
         */
        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            set("&cd" + index, dimension);
            return (T) this;
        }

        /**
         * A copy, so later changes to the builder do not change hits already built.
         */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /**
     * A user timing hit ("&t" = "timing").
     */
    public static class TimingBuilder extends HitBuilder<TimingBuilder> {

        public TimingBuilder() {
            set("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            set("&utc", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            set("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            set("&utl", label);
            return this;
        }

        /**
         * The time in milliseconds.
         */
        public TimingBuilder setValue(long value) {
            set("&utt", Long.toString(value));
            return this;
        }
    }
}
