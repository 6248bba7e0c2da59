package com.norvirex.norvirex.booking

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The user's booking of a ground, in its shortest form (the first commit lacks it): a titled screen. */
class ViewGroundBookingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_view_booking)
    }
}
