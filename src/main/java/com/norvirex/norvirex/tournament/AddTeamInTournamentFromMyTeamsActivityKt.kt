package com.norvirex.norvirex.tournament

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Adds the user's own teams to a tournament: not in this checkout, so only its titled screen. */
class AddTeamInTournamentFromMyTeamsActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.fr_my_teams)
    }
}
