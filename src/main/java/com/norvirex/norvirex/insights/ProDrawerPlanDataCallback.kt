/*
 * Loads the pricing plan for the pro drawer. On success it parses the reply into an
 * InsightPricingPlanPaymentKt, stores it in activity.insightPricingPlanPayment and opens the plan
 * bottom sheet with it. On error it hides the progress dialog and shows the message in a bottom
 * bar.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.InsightPricingPlanPaymentKt
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONException

class ProDrawerPlanDataCallback(
    private val dialog: Dialog,
    private val activity: MakePaymentActivityKt
) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
            activity.showBottomErrorBar(err.message)
            return
        }

        // With no error, the reply must carry a JsonObject in data, or the non-null assertion or
        // the cast throws outside the try block.
        val data = response!!.data as JsonObject
        Logger.d("getProDrawerPlanData $data")

        try {
            val gson = Gson()
            activity.insightPricingPlanPayment = gson.fromJson(data.toString(), InsightPricingPlanPaymentKt::class.java)
            // The field that was just stored is passed on, so the bottom sheet and the activity
            // refer to the same plan object.
            activity.openPlanBottomSheet(activity.insightPricingPlanPayment)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
