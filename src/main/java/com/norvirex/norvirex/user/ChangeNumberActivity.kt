package com.norvirex.norvirex.user

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Changing the user's mobile number: not in this checkout, so only its titled screen. */
class ChangeNumberActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_change_number)
    }
}
