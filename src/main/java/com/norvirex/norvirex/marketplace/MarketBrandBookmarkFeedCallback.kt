/*
 * Handles the server reply to a bookmark toggle on a brand-details feed card. On success it
 * animates the tapped view, flips the bookmark and saved-collection flags on the adapter item at
 * position, redraws that one row and records a "Bookmark" tracking event. Errors are only logged,
 * so the card keeps its old state.
 */
package com.norvirex.norvirex.marketplace

import android.view.View
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed
import com.orhanobut.logger.Logger
import org.json.JSONException

class MarketBrandBookmarkFeedCallback(private val position: Int, private val activity: MarketBrandDetailsActivityKt,
                                      private val view: View, private val clickedFeed: MarketPlaceFeed) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            Logger.d("err $err")
        } else {
            try {
                if (response!!.jsonObject != null) {
                    Logger.d("setMarketPlaceFeedLike ${response.jsonObject}")
                    Logger.d("POSITION  $position")
                    Utils.clickViewScalAnimation(activity, view)

                    // The row is read back from the adapter by position, but its new flags come
                    // from clickedFeed, so a clickedFeed with isBookmark 1 gives the row a
                    // bookmark of 0.
                    val feed = activity.marketPlaceFeedAdapter?.data?.get(position) as MarketPlaceFeed?
                    feed?.setBookmark(if (clickedFeed.isBookmark == 1) 0 else 1)
                    feed?.setViewSavedCollection(clickedFeed.isBookmark == 1)

                    // Only this row is rebound, so the changed flags show without redrawing the
                    // whole list.
                    activity.marketPlaceFeedAdapter?.notifyItemChanged(position)
                    activity.trackFeedAction("Bookmark", clickedFeed)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
