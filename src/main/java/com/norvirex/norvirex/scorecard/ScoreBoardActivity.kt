package com.norvirex.norvirex.scorecard

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The scorecard of a match (shortest form: the titled screen). */
class ScoreBoardActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_scorecard)
    }
}
