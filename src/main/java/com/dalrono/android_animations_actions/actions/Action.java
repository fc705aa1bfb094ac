package com.dalrono.android_animations_actions.actions;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

/**
 * One step of an animation script, run against a view by an {@link ActionAnimator}. Times are in
 * seconds, counted from the step's own start.
 */
abstract class Action {

    static final float FOREVER = Float.POSITIVE_INFINITY;

    /**
     * Seconds, or {@link #FOREVER} for a step that never ends.
     */
    abstract float getDuration();

    /**
     * Brings the view to this step's state at {@code time}. Between two restarts the times only
     * grow; a time at or past the end (Float.POSITIVE_INFINITY too) finishes the step, and later
     * calls change nothing.
     */
    abstract void act(View view, float time);

    /**
     * Back to the state before the first act, so the step can run again.
     */
    abstract void restart();

    /**
     * A fresh, not yet started copy of this step and of all its parts.
     */
    abstract Action copy();

    /**
     * Goes from the view's value when the step starts to a target value.
     */
    abstract static class Tween extends Action {
        final float duration;
        final TimeInterpolator interpolator;
        private boolean begun;
        private boolean done;

        Tween(float duration, TimeInterpolator interpolator) {
            this.duration = Math.max(0f, duration);
            this.interpolator = interpolator;
        }

        @Override
        float getDuration() {
            return duration;
        }

        @Override
        final void act(View view, float time) {
            if (done)
                return;
            if (!begun) {
                begin(view);
                begun = true;
            }
            float fraction = duration == 0f ? 1f : Math.max(0f, Math.min(1f, time / duration));
            apply(view, interpolator == null ? fraction : interpolator.getInterpolation(fraction));
            done = fraction >= 1f;
        }

        @Override
        final void restart() {
            begun = false;
            done = false;
        }

        /**
         * Reads the start values from the view.
         */
        abstract void begin(View view);

        /**
         * Sets start + (target - start) * progress.
         */
        abstract void apply(View view, float progress);

        static float lerp(float start, float end, float progress) {
            return start + (end - start) * progress;
        }
    }

    static final class Alpha extends Tween {
        private final float alpha;
        private float start;

        Alpha(float alpha, float duration, TimeInterpolator interpolator) {
            super(duration, interpolator);
            this.alpha = alpha;
        }

        @Override
        void begin(View view) {
            start = view.getAlpha();
        }

        @Override
        void apply(View view, float progress) {
            view.setAlpha(lerp(start, alpha, progress));
        }

        @Override
        Action copy() {
            return new Alpha(alpha, duration, interpolator);
        }
    }

    static final class Scale extends Tween {
        private final float scaleX;
        private final float scaleY;
        private float startX;
        private float startY;

        Scale(float scaleX, float scaleY, float duration, TimeInterpolator interpolator) {
            super(duration, interpolator);
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        @Override
        void begin(View view) {
            startX = view.getScaleX();
            startY = view.getScaleY();
        }

        @Override
        void apply(View view, float progress) {
            view.setScaleX(lerp(startX, scaleX, progress));
            view.setScaleY(lerp(startY, scaleY, progress));
        }

        @Override
        Action copy() {
            return new Scale(scaleX, scaleY, duration, interpolator);
        }
    }

    /**
     * Changes the layout width and height (pixels) of the view.
     */
    static final class Size extends Tween {
        private final float width;
        private final float height;
        private float startWidth;
        private float startHeight;

        Size(float width, float height, float duration, TimeInterpolator interpolator) {
            super(duration, interpolator);
            this.width = width;
            this.height = height;
        }

        @Override
        void begin(View view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative: the measured size is the start then
            startWidth = params != null && params.width >= 0 ? params.width : view.getWidth();
            startHeight = params != null && params.height >= 0 ? params.height : view.getHeight();
        }

        @Override
        void apply(View view, float progress) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int w = Math.round(lerp(startWidth, width, progress));
            int h = Math.round(lerp(startHeight, height, progress));
            if (params == null) {
                params = new ViewGroup.LayoutParams(w, h);
            } else {
                params.width = w;
                params.height = h;
            }
            view.setLayoutParams(params);
        }

        @Override
        Action copy() {
            return new Size(width, height, duration, interpolator);
        }
    }

    static final class Delay extends Action {
        private final float duration;

        Delay(float duration) {
            this.duration = Math.max(0f, duration);
        }

        @Override
        float getDuration() {
            return duration;
        }

        @Override
        void act(View view, float time) {
        }

        @Override
        void restart() {
        }

        @Override
        Action copy() {
            return new Delay(duration);
        }
    }

    /**
     * Runs a Runnable once, when reached; takes no time.
     */
    static final class Run extends Action {
        private final Runnable runnable;
        private boolean done;

        Run(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        float getDuration() {
            return 0f;
        }

        @Override
        void act(View view, float time) {
            if (done)
                return;
            done = true;
            runnable.run();
        }

        @Override
        void restart() {
            done = false;
        }

        @Override
        Action copy() {
            return new Run(runnable);
        }
    }

    /**
     * The parts one after another.
     */
    static final class Sequence extends Action {
        private final Action[] actions;

        Sequence(Action[] actions) {
            this.actions = actions;
        }

        @Override
        float getDuration() {
            float duration = 0f;
            for (Action action : actions)
                duration += action.getDuration();
            return duration;
        }

        @Override
        void act(View view, float time) {
            float start = 0f;
            for (Action action : actions) {
                if (time < start)
                    break;
                action.act(view, time - start);
                start += action.getDuration();
            }
        }

        @Override
        void restart() {
            for (Action action : actions)
                action.restart();
        }

        @Override
        Action copy() {
            return new Sequence(copies(actions));
        }
    }

    /**
     * The parts at the same time; it lasts as long as the longest.
     */
    static final class Parallel extends Action {
        private final Action[] actions;

        Parallel(Action[] actions) {
            this.actions = actions;
        }

        @Override
        float getDuration() {
            float duration = 0f;
            for (Action action : actions)
                duration = Math.max(duration, action.getDuration());
            return duration;
        }

        @Override
        void act(View view, float time) {
            for (Action action : actions)
                action.act(view, time);
        }

        @Override
        void restart() {
            for (Action action : actions)
                action.restart();
        }

        @Override
        Action copy() {
            return new Parallel(copies(actions));
        }
    }

    /**
     * The part {@code count} times ({@link #ENDLESS}: forever). Each round starts the part anew
     * and lasts {@code roundDuration} seconds, or, when that is negative, as long as the part; a
     * part that is longer than its round is finished before the next round starts.
     */
    static final class Repeat extends Action {
        static final int ENDLESS = -1;

        private final int count;
        private final float roundDuration;
        private final Action action;
        private int round;

        Repeat(int count, float roundDuration, Action action) {
            this.count = count;
            this.roundDuration = roundDuration;
            this.action = action;
        }

        private float roundLength() {
            return roundDuration >= 0f ? roundDuration : action.getDuration();
        }

        @Override
        float getDuration() {
            if (count == ENDLESS)
                return FOREVER;
            return count <= 0 ? 0f : count * roundLength();
        }

        @Override
        void act(View view, float time) {
            if (count == 0)
                return;
            float length = roundLength();
            if (length == FOREVER) {
                action.act(view, time);
                return;
            }
            // an endless part is cut at the end of its round
            float end = action.getDuration() == FOREVER ? length : Math.max(length, action.getDuration());
            if (length <= 0f) {
                // rounds take no time: all of them at once, or one per frame when endless
                if (count == ENDLESS) {
                    action.restart();
                    action.act(view, end);
                    return;
                }
                for (; round < count; round++) {
                    action.restart();
                    action.act(view, end);
                }
                return;
            }
            while (true) {
                boolean last = count != ENDLESS && round >= count - 1;
                double roundStart = (double) round * length;
                if (last || time < roundStart + length) {
                    action.act(view, (float) (time - roundStart));
                    return;
                }
                action.act(view, end);
                action.restart();
                round++;
            }
        }

        @Override
        void restart() {
            round = 0;
            action.restart();
        }

        @Override
        Action copy() {
            return new Repeat(count, roundDuration, action.copy());
        }
    }

    static Action[] copies(Action[] actions) {
        Action[] copies = new Action[actions.length];
        for (int i = 0; i < actions.length; i++)
            copies[i] = actions[i].copy();
        return copies;
    }
}
