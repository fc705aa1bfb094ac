// Stands in for MPAndroidChart 3.0.x com.github.mikephil.charting.components.Legend (library not
// served): the row of data set forms and labels under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
