package com.norvirex.android.util

import android.content.Context
import com.norvirex.norvirex.R

/** The colours that charts give their slices, in turn. */
object ColorUtils {
    @JvmStatic
    fun getChartColor(context: Context): IntArray = context.resources.obtainTypedArray(R.array.chart_colors).let { colors ->
        IntArray(colors.length()) { colors.getColor(it, 0) }.also { colors.recycle() }
    }
}
