/*
 * Handles the server reply for suggested batting order insights on the live match insights
 * activity. The progress dialog is hidden first in both outcomes. An error is only logged and the
 * screen is left as it is; success fills the activity's suggestedBattingOrder, shows that section
 * and logs its graph name.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class SuggestedBattingOrderDataCallback(var dialog: Dialog, var activity: LiveMatchInsightsActivityKt) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
        } else {
            activity.gson = Gson()

            // Expects data to hold a Gson JsonObject, which is turned back into text so Gson can
            // bind it to the SuggestedBattingOrder model.
            val jsonObject = response?.data as JsonObject
            Logger.d("get_live_suggested_batting_order_insights $jsonObject")
            activity.suggestedBattingOrder = activity.gson.fromJson(jsonObject.toString(), SuggestedBattingOrder::class.java)
            activity.showBattingOrderSection()
            activity.logLiveMatchInsights(activity.suggestedBattingOrder.graphConfig?.name)
        }
    }
}
