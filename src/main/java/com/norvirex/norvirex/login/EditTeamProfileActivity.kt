package com.norvirex.norvirex.login

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Edits a team's profile ("team_name": the Team): not in this checkout, so only its titled screen. */
class EditTeamProfileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_edit_team_profile)
    }
}
