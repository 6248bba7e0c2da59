// Stand-in for MPAndroidChart 3.0's PieDataSet: the slices, their colours (in turn) and spacing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    private int[] colors = {getColor()};
    private float sliceSpace;
    private float selectionShift = 18f;
    private boolean drawIcons = true;
    private MPPointF iconsOffset = new MPPointF(0f, 0f);

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public int[] getColors() {
        return colors;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /**
     * Kept as given; MPAndroidChart clamps the space to 0–20 and converts it from dp to pixels.
     */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public MPPointF getIconsOffset() {
        return iconsOffset;
    }

    public void setIconsOffset(MPPointF offset) {
        iconsOffset = offset;
    }
}
