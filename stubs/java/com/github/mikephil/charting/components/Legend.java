// Stand-in for MPAndroidChart 3.0: the legend's placement and form settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendForm form = LegendForm.SQUARE;
    private boolean drawInside;
    private float formSize = 8f;
    private float stackSpace = 3f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm value) {
        form = value;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getStackSpace() {
        return stackSpace;
    }

    public void setStackSpace(float space) {
        stackSpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    private int[] colors = new int[0];
    private String[] labels = new String[0];

    /** The entries of a pie's legend: each slice's colour and label, then the data set's label. */
    public void computeLegend(com.github.mikephil.charting.data.PieData data) {
        com.github.mikephil.charting.interfaces.datasets.IPieDataSet set = data.getDataSet();
        int count = set.getValues().size();
        colors = new int[count + 1];
        labels = new String[count + 1];
        for (int i = 0; i < count; i++) {
            colors[i] = set.getColors()[i % set.getColors().length];
            labels[i] = set.getValues().get(i).getLabel();
        }
        // Added even when the label is null, in a transparent colour; MPAndroidChart's legend
        // renderer adds this entry only for a non-null label.
        colors[count] = android.graphics.Color.TRANSPARENT;
        labels[count] = set.getLabel();
    }

    public int[] getColors() {
        return colors;
    }

    public String[] getLabels() {
        return labels;
    }
}
