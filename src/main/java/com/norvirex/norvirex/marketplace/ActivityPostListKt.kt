package com.norvirex.norvirex.marketplace

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The screen of the full list of a seller's or saved posts; not in this checkout. */
class ActivityPostListKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_post_list)
    }
}
