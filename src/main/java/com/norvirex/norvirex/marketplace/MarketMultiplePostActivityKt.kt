package com.norvirex.norvirex.marketplace

import android.os.Bundle
import android.widget.FrameLayout
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed

/**
 * The host of the post detail pages (MarketPlacePostDetailFragmentKt); not in this checkout beyond
 * what its callers use: it shows the detail of the post in its "market_place_data" (a
 * MarketPlaceFeed, as the story viewer hands it on).
 */
class MarketMultiplePostActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = android.view.View.generateViewId()
        setContentView(container)
        if (savedInstanceState == null) {
            val feed = intent.extras?.get("market_place_data") as MarketPlaceFeed?
            supportFragmentManager.beginTransaction()
                .add(container.id, MarketPlacePostDetailFragmentKt.newInstance(feed?.marketPlaceData?.marketPlaceId))
                .commitNow()
        }
    }

    /** Back is the page's: it reports a changed post (sold, removed) to the caller. */
    override fun onBackPressed() {
        supportFragmentManager.fragments.filterIsInstance<MarketPlacePostDetailFragmentKt>().firstOrNull()?.onBackPressed() ?: super.onBackPressed()
    }
}
