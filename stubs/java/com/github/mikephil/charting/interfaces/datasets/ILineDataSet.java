// Stand-in for MPAndroidChart 3.0: a line data set's drawing settings.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();

    float getCircleRadius();

    boolean isDrawCirclesEnabled();
}
