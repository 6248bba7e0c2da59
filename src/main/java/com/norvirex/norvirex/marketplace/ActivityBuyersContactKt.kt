package com.norvirex.norvirex.marketplace

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The posting step after the cities (how buyers reach the seller); not in this checkout. */
class ActivityBuyersContactKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_buyers_contact)
    }
}
