// Stand-in for MPAndroidChart 3.0's IValueFormatter: how a chart writes a value.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
    String getFormattedValue(float value);
}
