// Stand-in for MPAndroidChart 3.0's PieChart (served only by JitPack): a pie of its data set's
// slices in their colours, each with its value as a percentage; the legend lists the slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private boolean drawHole = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(PieData data) {
        super.setData(data);
        if (data != null) {
            getLegend().computeLegend(data);
        }
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /**
     * This is ignored here, as are the label typeface and size below. MPAndroidChart draws the
     * entry labels with them.
     */
    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTypeface(Typeface typeface) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /** The value that a slice shows: its share of the total in percent when percent values are on. */
    public float shownValue(PieEntry entry) {
        float total = 0;
        for (PieEntry e : mData.getDataSet().getValues()) {
            total += e.getValue();
        }
        return usePercentValues && total > 0 ? entry.getValue() / total * 100f : entry.getValue();
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Draws no hole and no entry labels even when they are enabled, unlike MPAndroidChart.
        // Only the values are written, a third of the pie's size out from its centre.
        IPieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getValues();
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getValue();
        }
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        valuePaint.setColor(mData.getValueTextColor());
        valuePaint.setTextSize(mData.getValueTextSize());
        valuePaint.setTextAlign(Paint.Align.CENTER);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0 ? entries.get(i).getValue() / total * 360f : 0;
            slicePaint.setColor(set.getColors()[i % set.getColors().length]);
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            double middle = Math.toRadians(angle + sweep / 2);
            canvas.drawText(mData.getValueFormatter().getFormattedValue(shownValue(entries.get(i))),
                    oval.centerX() + (float) Math.cos(middle) * size / 3, oval.centerY() + (float) Math.sin(middle) * size / 3, valuePaint);
            angle += sweep;
        }
    }
}
