package com.norvirex.norvirex.insights

import android.content.Context
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R

/** Labels of the insights' filters. */
object InsightsUtils {
    /** The id of the overs filter. */
    const val OVERTYPEID = "overwise"

    /** The label of an over-type filter value: "-1" is two innings, else that many overs. */
    @JvmStatic
    fun getOverType(context: Context, id: String?): String =
        if (id == "-1") context.getString(R.string.two_inning) else context.getString(R.string.total_overs, id ?: "")

    /**
     * The label of a filter: its value when it has one, else the match's overs, else what has been
     * played; type names the filter for an empty value.
     */
    @JvmStatic
    fun getFilterLabel(context: Context, type: String?, overs: String?, value: String?, overPlayed: String?): String =
        listOf(value, overs, overPlayed).firstOrNull { !Utils.isEmptyString(it) } ?: (type ?: "")
}
