package com.dalrono.android_animations_actions.actions;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Animation scripts for views, built from small actions and played with
 * {@link #play(Animator, View)}. Durations are in seconds; a duration of 0 (the default where
 * none is given) applies the end state at once. Tweens go from the view's value at the moment
 * they start to the given value.
 * <p>
 * Every method returns an Animator. Those made here can be put together with sequence, parallel,
 * repeat and forever (which copy their parts, so a part can be reused) and are started by play;
 * cancel() stops a played script, including the Runnables it has not reached yet.
 */
public final class Actions {

    private Actions() {
    }

    /**
     * Runs the script on the view from its start (stopping a run of the same Animator still in
     * progress) and returns it. Another Animator is given the view as target and started.
     */
    public static Animator play(Animator action, View view) {
        if (action instanceof ActionAnimator) {
            ((ActionAnimator) action).play(view);
        } else {
            action.setTarget(view);
            action.start();
        }
        return action;
    }

    /**
     * The actions one after another; null ones are left out.
     */
    public static Animator sequence(Animator... actions) {
        return new ActionAnimator(new Action.Sequence(parts(actions)));
    }

    /**
     * The actions at the same time; it lasts as long as the longest. Null ones are left out.
     */
    public static Animator parallel(Animator... actions) {
        return new ActionAnimator(new Action.Parallel(parts(actions)));
    }

    /**
     * The action over and over, until cancelled.
     */
    public static Animator forever(Animator action) {
        return new ActionAnimator(new Action.Repeat(Action.Repeat.ENDLESS, -1f, part(action)));
    }

    /**
     * The action over and over, until cancelled, starting it anew every {@code duration} seconds.
     */
    public static Animator forever(float duration, Animator action) {
        return new ActionAnimator(new Action.Repeat(Action.Repeat.ENDLESS, duration, part(action)));
    }

    public static Animator repeat(int count, Animator action) {
        return new ActionAnimator(new Action.Repeat(count, -1f, part(action)));
    }

    /**
     * The action {@code count} times, starting it anew every {@code duration} seconds; it lasts
     * count * duration seconds.
     */
    public static Animator repeat(int count, float duration, Animator action) {
        return new ActionAnimator(new Action.Repeat(count, duration, part(action)));
    }

    /**
     * Waits {@code duration} seconds.
     */
    public static Animator delay(float duration) {
        return new ActionAnimator(new Action.Delay(duration));
    }

    /**
     * Runs the Runnable on the animation thread when reached; takes no time.
     */
    public static Animator run(Runnable runnable) {
        return new ActionAnimator(new Action.Run(runnable));
    }

    public static Animator fadeIn() {
        return fadeIn(0f);
    }

    public static Animator fadeIn(float duration) {
        return fadeIn(duration, null);
    }

    /**
     * To alpha 1.
     */
    public static Animator fadeIn(float duration, TimeInterpolator interpolator) {
        return alpha(1f, duration, interpolator);
    }

    public static Animator fadeOut() {
        return fadeOut(0f);
    }

    public static Animator fadeOut(float duration) {
        return fadeOut(duration, null);
    }

    /**
     * To alpha 0.
     */
    public static Animator fadeOut(float duration, TimeInterpolator interpolator) {
        return alpha(0f, duration, interpolator);
    }

    public static Animator alpha(float alpha, float duration) {
        return alpha(alpha, duration, null);
    }

    public static Animator alpha(float alpha, float duration, TimeInterpolator interpolator) {
        return new ActionAnimator(new Action.Alpha(alpha, duration, interpolator));
    }

    public static Animator scaleTo(float scaleX, float scaleY) {
        return scaleTo(scaleX, scaleY, 0f);
    }

    public static Animator scaleTo(float scaleX, float scaleY, float duration) {
        return scaleTo(scaleX, scaleY, duration, null);
    }

    public static Animator scaleTo(float scaleX, float scaleY, float duration, TimeInterpolator interpolator) {
        return new ActionAnimator(new Action.Scale(scaleX, scaleY, duration, interpolator));
    }

    /**
     * To a layout width and height in pixels.
     */
    public static Animator sizeTo(float width, float height, float duration) {
        return new ActionAnimator(new Action.Size(width, height, duration, null));
    }

    private static Action part(Animator animator) {
        if (!(animator instanceof ActionAnimator))
            throw new IllegalArgumentException("Not made by Actions: " + animator);
        return ((ActionAnimator) animator).action.copy();
    }

    private static Action[] parts(Animator[] animators) {
        int count = 0;
        for (Animator animator : animators)
            if (animator != null)
                count++;
        Action[] parts = new Action[count];
        int i = 0;
        for (Animator animator : animators)
            if (animator != null)
                parts[i++] = part(animator);
        return parts;
    }
}
