package com.norvirex.norvirex.user

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Claiming the T-shirt that comes with a yearly Pro plan: the screen that the payment result opens. */
class ClaimTShirtActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.claim_tshirt)
    }
}
