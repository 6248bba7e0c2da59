/*
 * Routes the user into adding a marketplace post once the check call succeeds. When
 * is_payment_flag is true it opens plan selection in plan-select mode, with market_place_id -1 and
 * the current user's seller id. Otherwise it goes straight to category choice. Both screens start
 * for REQUEST_ADD_UPDATE_POST with a slide animation, and errors do nothing.
 */
package com.norvirex.norvirex.marketplace

import android.content.Intent
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.response.BaseResponse

class MarketBrandItemClickCallback(
    private val activity: MarketBrandDetailsActivityKt,
) : OnCallBackResponse {
    override fun doOnSuccess(response: Any?) {
        var response = response
        response = response as BaseResponse
        // optBoolean gives false when the key is missing, so such a reply takes the category path.
        if (response.jsonObject.optBoolean("is_payment_flag")) {
            val intent = Intent(activity, ActivityChooseMarketPlacePlan::class.java)
            intent.putExtra("market_place_id", -1)
            intent.putExtra("is_plan_select_mode", true)
            intent.putExtra("seller_id", NorviRex.getApp().currentUser.sellerId)
            activity.startActivityForResult(intent, activity.REQUEST_ADD_UPDATE_POST)
            Utils.activityChangeAnimationSlide(activity, true)
        } else {
            val intent = Intent(activity, ActivityChooseCategoryKt::class.java)
            activity.startActivityForResult(intent, activity.REQUEST_ADD_UPDATE_POST)
            Utils.activityChangeAnimationSlide(activity, true)
        }
    }

    override fun doOnError(err: Any?) {
    }
}
