/*
 * Handles the bowler analysis response in the same way as batsman analysis, parsing the payload
 * into the same TopThreeBatsman model. On error it hides the bowler analysis card. On success it
 * stores the result on the activity, renders it, and toggles the help video icon on whether a
 * non-blank help video exists. It then logs the graph name.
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

class BowlerAnalysisDataCallback(
    private val progressDialog: Dialog,
    private val insightsActivity: LiveMatchInsightsActivityKt
) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardBowlerAnalysis).visibility =
                View.GONE
            return
        }
        insightsActivity.gson = Gson()
        val jsonObject = resp?.data as JsonObject
        Logger.d("get_suggested_batting_order_insights $jsonObject")
        // The result is stored on bowlerAnalysis, a separate field from batsmanAnalysis, so the
        // two analyses never overwrite each other.
        insightsActivity.bowlerAnalysis = insightsActivity.gson.fromJson(jsonObject.toString(), TopThreeBatsman::class.java)
        insightsActivity.showBowlerAnalysis()
        insightsActivity.findViewById<SquaredImageView>(R.id.ivVideoBowlerAnalysis).setVisibility(
            if (insightsActivity.bowlerAnalysis?.graphConfig?.helpVideo.isNullOrBlank().not()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )

        // This is logged last, after rendering, using the graph name that may be null.
        insightsActivity.logLiveMatchInsights(insightsActivity.bowlerAnalysis?.graphConfig?.name)
    }
}
