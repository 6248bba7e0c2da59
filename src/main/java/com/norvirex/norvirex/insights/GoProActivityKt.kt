package com.norvirex.norvirex.insights

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The Pro plans screen, in its shortest form (the first commit lacks it): a titled screen. */
class GoProActivityKt : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_go_pro)
    }
}
