// Stand-in for MPAndroidChart 3.0 (served only by JitPack): a chart view that keeps the data,
// description, legend and marker that it is given and draws them plainly (see LineChart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    public static final int PAINT_INFO = 7;

    protected T mData;
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float extraBottomOffset;
    private String noDataText = "No chart data available.";

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(36f);
    }

    public Paint getPaint(int which) {
        return which == PAINT_INFO ? infoPaint : null;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getDataSetCount() == 0;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * Only redraws here, while MPAndroidChart animates the values in over the given durations.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    /** Highlights the given values (none for null). */
    public void highlightValues(com.github.mikephil.charting.highlight.Highlight[] highlights) {
        // Only redraws here, and the highlights are dropped. MPAndroidChart keeps them and draws
        // the marker at them.
        invalidate();
    }

    public float getExtraBottomOffset() {
        return extraBottomOffset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
        } else {
            drawData(canvas);
        }
    }

    /** Draws the data that the chart holds (called only when it holds some). */
    protected abstract void drawData(Canvas canvas);
}
