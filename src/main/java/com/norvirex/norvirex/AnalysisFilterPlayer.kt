package com.norvirex.norvirex

import android.text.SpannableString

/** A screen that an analysis filter reports its choice to. */
interface AnalysisFilterPlayer {
    fun onApplyFilter(selectedGroundIndex: Int?, batId: String?, bowlId: String?, type: String?, note: SpannableString?)
}
