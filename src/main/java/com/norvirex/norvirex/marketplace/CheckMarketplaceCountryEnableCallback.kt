/*
 * Chooses and opens the next marketplace screen from the owning seller profile activity once a
 * server call succeeds. With checkPayment set, a payment flag in the response decides between the
 * plan screen and the category screen; otherwise the plan screen opens directly.
 */
package com.norvirex.norvirex.marketplace

import android.content.Intent
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.response.BaseResponse

class CheckMarketplaceCountryEnableCallback(
    val checkPayment: Boolean,
    val activity: SellerProfileActivityKt,
) : OnCallBackResponse {
    override fun doOnSuccess(response: Any?) {
        if (checkPayment) {
            // The success response must be a BaseResponse here; any other type makes this cast
            // throw.
            val baseResponse = response as BaseResponse

            // A missing flag counts as false, which leads to the category chooser.
            if (baseResponse.jsonObject.optBoolean("is_payment_flag", false)) {
                val intent = Intent(activity, ActivityChooseMarketPlacePlan::class.java)

                intent.putExtra("market_place_id", -1)
                intent.putExtra("is_plan_select_mode", true)
                intent.putExtra(
                    "seller_id",
                    NorviRex.getApp().currentUser.sellerId
                )

                activity.startActivityForResult(intent, activity.requestCodePostList)
                Utils.activityChangeAnimationSlide(activity, true)
                return
            } else {
                val intent = Intent(activity, ActivityChooseCategoryKt::class.java)
                activity.startActivityForResult(intent, activity.requestCodePostList)
                Utils.activityChangeAnimationSlide(activity, true)
                return
            }
        }

        // Without checkPayment the response is never read, and the result comes back under
        // requestCodeRefreshPost.
        val intent = Intent(activity, ActivityChooseMarketPlacePlan::class.java)

        intent.putExtra("market_place_id", -1)
        intent.putExtra("seller_id", -1)
        activity.startActivityForResult(intent, activity.requestCodeRefreshPost)
        Utils.activityChangeAnimationSlide(activity, true)
    }

    /**
     * Errors launch no screen.
     */
    override fun doOnError(err: Any?) {
    }
}
