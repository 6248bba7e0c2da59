/*
 * Handles the batsman analysis response. On error it hides the batsman analysis card. On success
 * it parses the payload into a TopThreeBatsman on the activity, renders it, and shows the help
 * video icon only when the parsed graph config carries a non-blank help video. It then logs the
 * insight by graph name.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import android.view.View
import androidx.cardview.widget.CardView
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.TopThreeBatsman
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class BatsmanAnalysisDataCallback(
    private val progressDialog: Dialog,
    private val insightsActivity: LiveMatchInsightsActivityKt
) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardBatsmanAnalysis).visibility =
                View.GONE
            return
        }
        insightsActivity.gson = Gson()
        val jsonObject = resp?.data as JsonObject
        Logger.d("get_suggested_batting_order_insights $jsonObject")
        // The parsed value must be stored before showBatsmanAnalysis() and the visibility check
        // below, because both steps go through insightsActivity.batsmanAnalysis.
        insightsActivity.batsmanAnalysis = insightsActivity.gson.fromJson(jsonObject.toString(), TopThreeBatsman::class.java)
        insightsActivity.showBatsmanAnalysis()
        insightsActivity.findViewById<SquaredImageView>(R.id.ivVideoBatsmanAnalysis).setVisibility(
            if (insightsActivity.batsmanAnalysis?.graphConfig?.helpVideo.isNullOrBlank().not()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
        // The name is read through safe calls, so null reaches logLiveMatchInsights when the
        // analysis or its graphConfig is missing.
        insightsActivity.logLiveMatchInsights(insightsActivity.batsmanAnalysis?.graphConfig?.name)
    }
}
