// Stand-in for MPAndroidChart 3.0: a line's entries with its width, circles and circle colour.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float lineWidth = 2.5f;
    private float circleRadius = 4f;
    private int circleColor;
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Kept as given; MPAndroidChart clamps the width to 0.2–10 and converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }
}
