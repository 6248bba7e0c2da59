package com.norvirex.norvirex.login

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Entering the code sent to the user ("otp_from_api_response"): not in this checkout, so only its titled screen. */
class VerificationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_verification)
    }
}
