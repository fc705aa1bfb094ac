// Stands in for com.triggertrap.seekarc.SeekArc (library not served): a circular seek bar. It draws
// a background arc and a progress arc over it with a thumb at the progress end, and a touch or drag
// on the ring sets the progress.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    // The arc opens at the bottom: it starts 30 degrees past straight down and sweeps 300 degrees
    // clockwise (angles as Canvas.drawArc measures them, 0 = 3 o'clock).
    private static final float START_ANGLE = 120f;
    /**
     * Both angles are fixed in this stub, while the library's SeekArc lets the start angle, sweep
     * angle and rotation be set, from layout attributes or from setters.
     */
    private static final float SWEEP_ANGLE = 300f;

    private int max = 100;
    private int progress;
    private OnSeekArcChangeListener listener;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float thumbRadius;

    public SeekArc(Context context) {
        this(context, null);
    }

    /** From a layout, the attributes named max and progress are read, whatever their namespace. */
    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.parseColor("#63ecc7"));
        thumbPaint.setColor(Color.WHITE);
        if (attrs != null) {
            // The library's SeekArc also reads attributes such as startAngle, sweepAngle,
            // arcWidth, progressWidth, thumb and clockwise, which this stub ignores.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("max".equals(name)) {
                    max = Math.max(0, attrs.getAttributeIntValue(i, max));
                } else if ("progress".equals(name)) {
                    progress = attrs.getAttributeIntValue(i, progress);
                }
            }
        }
        progress = clamp(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getMax() {
        return max;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    /** The colour of the progress part of the arc. */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public int getProgressColor() {
        return progressPaint.getColor();
    }

    /** The colour of the arc behind the progress. */
    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public int getArcColor() {
        return arcPaint.getColor();
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(max, value));
    }

    private void updateProgress(int value, boolean fromUser) {
        value = clamp(value);
        if (value == progress) {
            return;
        }
        progress = value;
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = thumbRadius + Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
    }

    private float progressSweep() {
        return max == 0 ? 0 : SWEEP_ANGLE * progress / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arcRect.width() <= 0) {
            return;
        }
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        float sweep = progressSweep();
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float radius = arcRect.width() / 2f;
        // This stub draws the thumb as a plain white circle, whereas the library's SeekArc draws a
        // thumb drawable that can be set from the layout.
        canvas.drawCircle(arcRect.centerX() + (float) (radius * Math.cos(angle)),
                arcRect.centerY() + (float) (radius * Math.sin(angle)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Maps the touch angle around the centre to the nearest progress; the gap at the bottom is ignored. */
    private void updateFromTouch(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - arcRect.centerY(), x - arcRect.centerX()));
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            return;
        }
        updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * max), true);
    }
}
