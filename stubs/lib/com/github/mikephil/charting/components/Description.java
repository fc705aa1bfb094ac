// Stands in for MPAndroidChart 3.0.x com.github.mikephil.charting.components.Description (library
// not served): the chart's description text, which the app only switches off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
