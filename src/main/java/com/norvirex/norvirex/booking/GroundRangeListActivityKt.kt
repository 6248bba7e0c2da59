package com.norvirex.norvirex.booking

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** A ground's bookable ranges, in its shortest form (the first commit lacks it): a titled screen. */
class GroundRangeListActivityKt : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_ground_ranges)
    }
}
