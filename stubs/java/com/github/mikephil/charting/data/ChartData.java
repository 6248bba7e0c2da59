// Stand-in for MPAndroidChart 3.0: the data sets that a chart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;
    private boolean highlightEnabled = true;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * Only stores the flag; MPAndroidChart sets it on each data set instead.
     */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }
}
