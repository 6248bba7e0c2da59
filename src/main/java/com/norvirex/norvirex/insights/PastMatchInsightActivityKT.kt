package com.norvirex.norvirex.insights

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The insights of a finished match ("match_id"): not in this checkout, so only its titled screen. */
class PastMatchInsightActivityKT : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_match_insight, "")
    }
}
