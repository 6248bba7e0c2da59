package com.norvirex.norvirex.matches

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Chooses the officials of a match (umpires, scorers, commentators). Not in this part of the app: the shortest screen that opens. */
class MatchOfficialSelectionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_match_officials)
    }
}
