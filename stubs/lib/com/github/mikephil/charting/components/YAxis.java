// Stands in for MPAndroidChart 3.0.x com.github.mikephil.charting.components.YAxis (library not
// served): a vertical axis, on the left or the right of the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
