// Stands in for MPAndroidChart 3.0.x com.github.mikephil.charting.data.Entry (library not served):
// one point of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry{x=" + x + ", y=" + y + "}";
    }
}
