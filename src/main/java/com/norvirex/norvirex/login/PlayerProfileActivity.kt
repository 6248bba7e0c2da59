package com.norvirex.norvirex.login

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** A player's profile ("playerId"): not in this checkout, so only its titled screen. */
class PlayerProfileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_player_profile)
    }
}
