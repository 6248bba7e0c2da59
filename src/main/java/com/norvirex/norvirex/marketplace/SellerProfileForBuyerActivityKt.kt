package com.norvirex.norvirex.marketplace

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** A seller's profile as a buyer sees it ("seller_id"); not in this checkout. */
class SellerProfileForBuyerActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_seller_profile)
    }
}
