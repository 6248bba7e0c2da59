package com.norvirex.norvirex.team

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Adding a player to a team ("team_name") by a phone number: not in this checkout, so only its titled screen. */
class AddPlayerViaPhoneNumberActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.add_via_phone_number)
    }
}
