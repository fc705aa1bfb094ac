package com.dalrono.android_animations_actions.actions;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * The Animator that Actions hands out: a ValueAnimator used as the clock of an action script.
 * {@link Actions#play} runs a fresh copy of the script on a view; cancel() stops it where it is.
 */
final class ActionAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    /**
     * The clock's round for endless scripts; the script time is the total play time.
     */
    private static final long ENDLESS_ROUND_MILLIS = 1000;

    final Action action;
    private Action running;
    private View view;
    private boolean endless;
    private float lastTime;

    ActionAnimator(Action action) {
        this.action = action;
        setFloatValues(0f, 1f);
        // linear: the script's steps bring their own interpolators
        setInterpolator(null);
        addUpdateListener(this);
    }

    /**
     * Stops a run in progress, then runs a fresh copy of the script on the view.
     */
    void play(View view) {
        cancel();
        this.view = view;
        running = action.copy();
        lastTime = 0f;
        float duration = running.getDuration();
        endless = duration == Action.FOREVER;
        if (endless) {
            setDuration(ENDLESS_ROUND_MILLIS);
            setRepeatCount(INFINITE);
        } else {
            setDuration(Math.round(duration * 1000));
            setRepeatCount(0);
        }
        start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (running == null)
            return;
        float time;
        if (endless)
            time = getCurrentPlayTime() / 1000f;
        else if (getAnimatedFraction() >= 1f)
            // the end: every step finishes, whatever the rounding of the step times
            time = Float.POSITIVE_INFINITY;
        else
            time = getAnimatedFraction() * getDuration() / 1000f;
        // the script only goes forward (the play time reads 0 again once the clock has stopped)
        lastTime = Math.max(lastTime, time);
        running.act(view, lastTime);
    }
}
