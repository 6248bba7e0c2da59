package com.norvirex.norvirex.chart

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.norvirex.norvirex.R

/** The marker of a worm (runs per over) chart: the text that the highlighted point carries. */
class WormMarkerView(context: Context) : MarkerView(context, R.layout.worm_marker_view) {
    override fun refreshContent(e: Entry, highlight: Highlight) {
        findViewById<TextView>(R.id.tvMarkerContent).text = e.data?.toString()
        super.refreshContent(e, highlight)
    }
}
