package com.norvirex.norvirex.insights

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** A player's wagon wheel ("playerId", "playerName"): not in this checkout, so only its titled screen. */
class PlayerWagonWheelActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_player_wagon_wheel, intent.getStringExtra("playerName"))
    }
}
