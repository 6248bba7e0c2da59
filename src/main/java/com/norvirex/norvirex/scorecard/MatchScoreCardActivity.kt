package com.norvirex.norvirex.scorecard

import android.os.Bundle
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import kotlinx.android.synthetic.main.activity_match_score_card.*

/**
 * The match scoring screen is not in this checkout: this is its shortest form, with only the
 * members that its first-commit callers use. It shows the strike-change sheet and applies its
 * answer.
 */
class MatchScoreCardActivity : MultiLingualBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_score_card)
        title = getString(R.string.title_match_score_card)
        btnChangeStrike.setOnClickListener {
            StrikeChangeBottomSheetFragmentKt.newInstance(1).show(supportFragmentManager, "strike_change")
        }
    }

    fun applyStrikeChangeEffect(strikeChange: Int, isDeclareRun: Boolean, isShortRun: Boolean) {
        tvStrikeChange.text = getString(R.string.strike_change_applied, strikeChange,
                getString(if (isDeclareRun) R.string.yes else R.string.no),
                getString(if (isShortRun) R.string.yes else R.string.no))
    }

    // Used by the wagon wheel
    companion object {
        /** The match being scored (the wagon wheel's settings open on it). */
        lateinit var match: com.norvirex.norvirex.model.Match
    }
}
