// Stand-in for MPAndroidChart 3.0's PercentFormatter: a value in its format, followed by " %".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter implements IValueFormatter {
    private final DecimalFormat format;

    public PercentFormatter(DecimalFormat format) {
        this.format = format;
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
