package com.norvirex.norvirex.insights

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** A ground's insights (Pro), in its shortest form (the first commit lacks it): a titled screen. */
class GroundInsightsActivityKt : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_ground_insights)
    }
}
