// Stand-in for MPAndroidChart 3.0's LineChart: draws each data set as a line in its colour,
// with a dot at each entry, over the x and y ranges of all the entries.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /**
     * This is ignored here, while MPAndroidChart draws a grid background when it is enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * This is ignored here, and so is the pinch zoom below. MPAndroidChart lets the user zoom when
     * these are enabled.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Draws no axes, grid or labels, unlike MPAndroidChart. The y range starts at the left
        // axis minimum, which is 0 unless set, or lower, where MPAndroidChart works the minimum
        // out from the data.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = axisLeft.getAxisMinimum(), maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float w = getWidth(), h = getHeight() - getExtraBottomOffset();
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        for (ILineDataSet set : mData.getDataSets()) {
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            float px = 0, py = 0;
            boolean first = true;
            for (Entry e : set.getValues()) {
                float x = (e.getX() - minX) / spanX * w, y = h - (e.getY() - minY) / spanY * h;
                if (!first) {
                    canvas.drawLine(px, py, x, y, linePaint);
                }
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, set.getCircleRadius(), linePaint);
                }
                px = x;
                py = y;
                first = false;
            }
        }
    }
}
