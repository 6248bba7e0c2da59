// Stand-in for MPAndroidChart 3.0: a view shown over a highlighted entry.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {
    void refreshContent(Entry e, Highlight highlight);
}
