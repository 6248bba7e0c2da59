// Stand-in for MPAndroidChart 3.0: a labelled set of entries in one colour.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    String getLabel();

    List<T> getValues();

    int getColor();
}
