// Stand-in for MPAndroidChart 3.0's PieData: a pie's one data set and how its values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.Collections;

public class PieData extends ChartData<IPieDataSet> {
    private IValueFormatter valueFormatter = value -> String.valueOf(value);
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private Typeface valueTypeface;

    public PieData(IPieDataSet dataSet) {
        super(new ArrayList<>(Collections.singletonList(dataSet)));
    }

    public IPieDataSet getDataSet() {
        return getDataSets().get(0);
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Kept on this object; MPAndroidChart passes the formatter, like the value text settings, on
     * to each data set.
     */
    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }
}
