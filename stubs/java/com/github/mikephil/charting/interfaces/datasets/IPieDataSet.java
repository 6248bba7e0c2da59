// Stand-in for MPAndroidChart 3.0's IPieDataSet: a pie's slices and their colours.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
    int[] getColors();
}
