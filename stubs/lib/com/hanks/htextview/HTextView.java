// Stands in for HTextView 0.1.x com.hanks.htextview.HTextView (library not served): a TextView
// that shows a new text with an animation, here its characters fading in one after another.
package com.hanks.htextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {

    private static final long CHAR_DURATION = 200;
    private static final long CHAR_DELAY = 40;

    private ValueAnimator animator;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text at once (getText gives it straight away); its characters then fade in from the
     * first to the last.
     */
    public void animateText(CharSequence text) {
        cancelTextAnimation();
        final int length = text.length();
        SpannableString spannable = new SpannableString(text);
        final CharAlphaSpan[] spans = new CharAlphaSpan[length];
        for (int i = 0; i < length; i++) {
            spans[i] = new CharAlphaSpan();
            spannable.setSpan(spans[i], i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        if (length == 0) {
            return;
        }
        final long total = CHAR_DELAY * (length - 1) + CHAR_DURATION;
        animator = ValueAnimator.ofFloat(0f, total);
        animator.setDuration(total);
        animator.addUpdateListener(animation -> {
            float elapsed = (float) animation.getAnimatedValue();
            for (int i = 0; i < length; i++) {
                float alpha = (elapsed - i * CHAR_DELAY) / CHAR_DURATION;
                spans[i].alpha = Math.max(0f, Math.min(1f, alpha));
            }
            invalidate();
        });
        animator.start();
    }

    /** Shows text at once, with no animation. */
    public void reset(CharSequence text) {
        cancelTextAnimation();
        setText(text);
    }

    private void cancelTextAnimation() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTextAnimation();
        super.onDetachedFromWindow();
    }

    /** Scales the alpha of the one character it covers. */
    private static final class CharAlphaSpan extends CharacterStyle implements UpdateAppearance {
        float alpha;

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setAlpha((int) (paint.getAlpha() * alpha));
        }
    }
}
