/*
 * Handles the live actual batting order response. It dismisses the progress dialog, parses the
 * payload into a SuggestedBattingOrder held on LiveMatchInsightsActivityKt, and then has the
 * activity render and log it. An error is only logged, and no view is changed.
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

class ActualBattingOrderDataCallback(private val progressDialog: Dialog, private val insightsActivity: LiveMatchInsightsActivityKt) :
    CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
        // This runs before the error check, so the dialog is dismissed on both paths.
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            return
        }
        insightsActivity.gson = Gson()
        val jsonObject = resp?.data as JsonObject
        Logger.d("get_live_actual_batting_order_insights $jsonObject")
        // The field is assigned before showActualBattingOrder() so the activity already holds the
        // parsed order. The name logged afterwards is null when graphConfig is absent.
        insightsActivity.actualSuggestedBattingOrder =
            insightsActivity.gson.fromJson(jsonObject.toString(), SuggestedBattingOrder::class.java)
        insightsActivity.showActualBattingOrder()
        insightsActivity.logLiveMatchInsights(insightsActivity.actualSuggestedBattingOrder?.graphConfig?.name)
    }
}
