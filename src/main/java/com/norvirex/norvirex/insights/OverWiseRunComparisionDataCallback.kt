/*
 * Handles the over-wise run comparison response that match detail requests during a chasing
 * innings. On error it hides the comparison card. On success it parses the payload into an
 * OverWiseRunComparision on the activity and shows it. Both paths then call
 * loadFightingTotal("0"), so the sequence continues whether or not the comparison loaded.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import android.view.View
import androidx.cardview.widget.CardView
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.OverWiseRunComparision
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class OverWiseRunComparisionDataCallback(
    private val progressDialog: Dialog,
    private val insightsActivity: LiveMatchInsightsActivityKt
) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardOverComparision).visibility = View.GONE
            // The error path still advances to the fighting total, so the fighting total request
            // is still made when the comparison fails.
            insightsActivity.loadFightingTotal("0")
            return
        }
        insightsActivity.gson = Gson()
        val jsonObject = resp?.data as JsonObject
        Logger.d("get_over_wise_run_comparision $jsonObject")
        insightsActivity.overWiseRunComparision =
            insightsActivity.gson.fromJson(jsonObject.toString(), OverWiseRunComparision::class.java)
        // The comparison is shown before the fighting total load starts, and logging happens last.
        insightsActivity.showOverComparison()
        insightsActivity.loadFightingTotal("0")
        // The graph name may be null when the parsed comparison has no graphConfig.
        insightsActivity.logLiveMatchInsights(insightsActivity.overWiseRunComparision?.graphConfig?.name)
    }
}
