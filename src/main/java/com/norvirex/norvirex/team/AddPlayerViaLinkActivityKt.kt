package com.norvirex.norvirex.team

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Sharing a team's ("team_name") link for players to join: not in this checkout, so only its titled screen. */
class AddPlayerViaLinkActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.add_via_team_link)
    }
}
