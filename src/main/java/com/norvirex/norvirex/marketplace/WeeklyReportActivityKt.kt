package com.norvirex.norvirex.marketplace

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The screen of the seller's weekly report; not in this checkout. */
class WeeklyReportActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_weekly_report_screen)
    }
}
