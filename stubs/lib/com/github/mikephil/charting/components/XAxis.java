// Stands in for MPAndroidChart 3.0.x com.github.mikephil.charting.components.XAxis (library not
// served): the horizontal axis, drawn along the bottom of the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
