/*
 * Handles the server reply to a like toggle on a brand-details feed card. On success it animates
 * the tvLike view inside the card and updates the adapter item's like count and like flag from
 * clickedFeed's state. It then redraws that row and records a "Like" tracking event. Errors are
 * only logged.
 */
package com.norvirex.norvirex.marketplace

import android.view.View
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed
import com.orhanobut.logger.Logger
import org.json.JSONException

class MarketBrandLikeFeedCallback(private val position: Int, private val activity: MarketBrandDetailsActivityKt,
                                  private val view: View, private val clickedFeed: MarketPlaceFeed) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            Logger.d("err $err")
        } else {
            try {
                if (response!!.jsonObject != null) {
                    Logger.d("setMarketPlaceFeedLike ${response.jsonObject}")
                    Logger.d("POSITION  $position")

                    Utils.clickViewScalAnimation(activity, view.findViewById<View>(R.id.tvLike))
                    // The count is computed from clickedFeed before the flag is flipped. With
                    // isLike 1 and totalLikes 10, the row gets 9 likes and isLike 0; with isLike 0
                    // and 10, it gets 11 and isLike 1.
                    val feed = activity.marketPlaceFeedAdapter?.data?.get(position) as MarketPlaceFeed?
                    feed?.totalLikes = if (clickedFeed.isLike == 1) clickedFeed.totalLikes - 1 else clickedFeed.totalLikes + 1
                    feed?.setLike(if (clickedFeed.isLike == 1) 0 else 1)
                    // Only the changed row is rebound, so the new count and icon show at once.
                    activity.marketPlaceFeedAdapter?.notifyItemChanged(position)
                    activity.trackFeedAction("Like", clickedFeed)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
