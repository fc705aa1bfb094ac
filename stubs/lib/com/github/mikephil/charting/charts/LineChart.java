// Stands in for MPAndroidChart 3.0.x com.github.mikephil.charting.charts.LineChart (library not
// served): a View that draws its LineData on a canvas: grid background, axes and grid lines, each
// data set's filled area, line, circles and values, and a legend; animateY grows the lines.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws the chart straight from LineData in onDraw with no axis labels, and takes each range from
 * the data or a fixed axis bound as it is, while MPAndroidChart also leaves a margin above and
 * below the data by default.
 */
public class LineChart extends View {

    private static final int GRID_LINES = 6;

    /**
     * The description is kept but never drawn in this stub, while MPAndroidChart draws its text in
     * a corner of the chart unless it is switched off.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean pinchZoom;
    private float[] viewPortOffsets;
    private float phaseY = 1f;
    private ValueAnimator animator;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Call after the data changed (and after LineData.notifyDataChanged) to redraw it. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** With touch off the chart takes no touches, so they go to the views behind it. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Whether a pinch zooms both axes together; this chart has no zoom, so it stays unzoomed. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Fixed margins in pixels between the view's edges and the plotting area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /** Grows the lines from the bottom to their values over the given milliseconds. */
    public void animateY(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    /**
     * Touches only reach View's own handling, so a tap or drag neither highlights a value nor
     * moves the chart, as MPAndroidChart's touch handling would.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    private float dp(float value) {
        return value * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.isEmpty()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.rgb(247, 189, 51));
                paint.setTextSize(dp(12));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }

        float legendHeight = legend.isEnabled() ? dp(24) : 0;
        if (viewPortOffsets != null) {
            content.set(viewPortOffsets[0], viewPortOffsets[1], getWidth() - viewPortOffsets[2],
                    getHeight() - viewPortOffsets[3] - legendHeight);
        } else {
            float offset = dp(15);
            content.set(offset, offset, getWidth() - offset, getHeight() - offset - legendHeight);
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        float xMin = xAxis.minimumOr(data.getXMin());
        float xMax = xAxis.maximumOr(data.getXMax());
        float yMin = axisLeft.minimumOr(data.getYMin());
        float yMax = axisLeft.maximumOr(data.getYMax());
        if (xMax <= xMin) {
            xMin -= 1;
            xMax += 1;
        }
        if (yMax <= yMin) {
            yMin -= 1;
            yMax += 1;
        }

        drawBackgroundAndAxes(canvas);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(canvas, set, xMin, xMax, yMin, yMax);
            }
        }
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
    }

    private void drawBackgroundAndAxes(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (xAxis.isEnabled()) {
            paint.setColor(Color.rgb(200, 200, 200));
            if (xAxis.isDrawGridLinesEnabled()) {
                for (int i = 0; i < GRID_LINES; i++) {
                    // Grid lines fall at six even fractions of the plotting area here, not at the
                    // axis label values where MPAndroidChart puts them.
                    float x = content.left + content.width() * i / (GRID_LINES - 1);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
        }
        boolean leftOn = axisLeft.isEnabled();
        boolean rightOn = axisRight.isEnabled();
        if ((leftOn && axisLeft.isDrawGridLinesEnabled()) || (rightOn && axisRight.isDrawGridLinesEnabled())) {
            paint.setColor(Color.rgb(200, 200, 200));
            for (int i = 0; i < GRID_LINES; i++) {
                float y = content.bottom - content.height() * i / (GRID_LINES - 1);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        paint.setColor(Color.GRAY);
        if (leftOn && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (rightOn && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float xMin, float xMax, float yMin, float yMax) {
        int count = set.getEntryCount();
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            xs[i] = content.left + (e.getX() - xMin) / (xMax - xMin) * content.width();
            ys[i] = content.bottom - (e.getY() * phaseY - yMin) / (yMax - yMin) * content.height();
        }

        canvas.save();
        canvas.clipRect(content);
        if (set.isDrawFilledEnabled()) {
            path.reset();
            path.moveTo(xs[0], content.bottom);
            for (int i = 0; i < count; i++) {
                path.lineTo(xs[i], ys[i]);
            }
            path.lineTo(xs[count - 1], content.bottom);
            path.close();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // The fill is drawn fully opaque in this stub, while MPAndroidChart applies the data
            // set's fill alpha, so the grid shows through it there.
            paint.setColor(set.getFillColor());
            canvas.drawPath(path, paint);
        }

        path.reset();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            path.lineTo(xs[i], ys[i]);
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        float radius = dp(set.getCircleRadius());
        for (int i = 0; i < count; i++) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], radius, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(xs[i], ys[i], radius / 2f, paint);
            }
        }

        if (set.isDrawValuesEnabled()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                float y = set.getEntryForIndex(i).getY();
                // Whole values print with no decimals and all others with one, while
                // MPAndroidChart's default formatter picks the number of digits from the data's
                // range.
                String text = y == Math.rint(y) ? String.valueOf((long) y) : String.format("%.1f", y);
                canvas.drawText(text, xs[i], ys[i] - radius - dp(3), paint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        float x = content.left;
        float baseline = getHeight() - dp(8);
        for (ILineDataSet set : data.getDataSets()) {
            float formSize = dp(set.getFormSize());
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getFormLineWidth()));
            paint.setPathEffect(set.getFormLineDashEffect());
            float y = baseline - dp(4);
            // Every legend form is a line in the set's width and dash here, while MPAndroidChart's
            // default legend form is a square.
            canvas.drawLine(x, y, x + formSize, y, paint);
            x += formSize + dp(5);
            String label = set.getLabel();
            if (label != null) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.BLACK);
                paint.setTextSize(dp(10));
                canvas.drawText(label, x, baseline, paint);
                x += paint.measureText(label) + dp(10);
            }
        }
    }
}
