package com.norvirex.norvirex.matches

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** A match's teams: their playing squads, captains and wicket keepers. Not in this part of the app: the shortest screen that opens. */
class MatchTeamActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_match_team)
    }
}
