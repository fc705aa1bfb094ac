package com.dalrono.android_animations_actions.actions;

import android.animation.TimeInterpolator;

/**
 * Easing curves for the actions (and any Animator): each maps the elapsed fraction (0 to 1) of
 * an animation to its progress, which starts at 0 and ends at 1 and may overshoot in between.
 */
public enum Interpolations implements TimeInterpolator {

    /**
     * Pulls back a little below 0 before heading for 1.
     */
    BackEaseIn {
        @Override
        public float getInterpolation(float t) {
            return t * t * ((BACK + 1) * t - BACK);
        }
    },

    /**
     * Overshoots 1 by about 10% and settles back.
     */
    BackEaseOut {
        @Override
        public float getInterpolation(float t) {
            return backOut(t, BACK);
        }
    },

    /**
     * Like BackEaseOut with an overshoot of about 38%.
     */
    ExtremeBackEaseOut {
        @Override
        public float getInterpolation(float t) {
            return backOut(t, EXTREME_BACK);
        }
    },

    /**
     * Starts slowly along a quarter circle.
     */
    CircularEaseIn {
        @Override
        public float getInterpolation(float t) {
            return 1f - (float) Math.sqrt(1f - t * t);
        }
    },

    CircularEaseOut {
        @Override
        public float getInterpolation(float t) {
            float u = t - 1f;
            return (float) Math.sqrt(1f - u * u);
        }
    },

    CubicEaseOut {
        @Override
        public float getInterpolation(float t) {
            float u = t - 1f;
            return u * u * u + 1f;
        }
    },

    /**
     * Springs past 1 and swings around it with a shrinking amplitude.
     */
    ElasticEaseOut {
        @Override
        public float getInterpolation(float t) {
            if (t <= 0f)
                return 0f;
            if (t >= 1f)
                return 1f;
            return (float) (Math.pow(2, -10 * t) * Math.sin((t * 10 - 0.75) * (2 * Math.PI / 3)) + 1);
        }
    },

    SineEaseIn {
        @Override
        public float getInterpolation(float t) {
            return 1f - (float) Math.cos(t * Math.PI / 2);
        }
    },

    SineEaseOut {
        @Override
        public float getInterpolation(float t) {
            return (float) Math.sin(t * Math.PI / 2);
        }
    },

    SineEaseInOut {
        @Override
        public float getInterpolation(float t) {
            return (float) (1 - Math.cos(Math.PI * t)) / 2f;
        }
    };

    private static final float BACK = 1.70158f;
    private static final float EXTREME_BACK = 4f;

    private static float backOut(float t, float s) {
        float u = t - 1f;
        return u * u * ((s + 1) * u + s) + 1f;
    }
}
