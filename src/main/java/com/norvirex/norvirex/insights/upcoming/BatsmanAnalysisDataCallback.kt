/*
 * Handles the batsman-analysis reply for the upcoming-match insights screen. The dialog and
 * activity come in through the constructor, so there is nothing to assign afterwards. The progress
 * dialog is hidden first on both paths, and an error hides the card. On success, the JsonObject in
 * data is parsed into a TopThreeBatsman and stored as batsmanAnalysis, updateBatsmanAnalysisView
 * is called, and the help-video icon and graph name are set.
 */
package com.norvirex.norvirex.insights.upcoming

import android.app.Dialog
import android.view.View
import androidx.cardview.widget.CardView
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.UpcomingMatchInsightsActivityKt
import com.norvirex.norvirex.model.TopThreeBatsman
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class BatsmanAnalysisDataCallback(private val progressDialog: Dialog, private val activity: UpcomingMatchInsightsActivityKt) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            activity.findViewById<CardView>(R.id.cardBatsmanAnalysis).visibility = View.GONE
            return
        }

        activity.gson = Gson()
        // A success reply must carry a non-null JsonObject in data, because the cast throws for
        // anything else.
        val data = baseResponse?.data as JsonObject
        Logger.d("get_suggested_batting_order_insights $data")
        activity.batsmanAnalysis = activity.gson.fromJson(data.toString(), TopThreeBatsman::class.java)

        activity.updateBatsmanAnalysisView()

        val ivVideoDataAnalysis = activity.findViewById<SquaredImageView>(R.id.ivVideoBatsmanAnalysis)
        // The icon is visible only when helpVideo is non-blank. A null model, config or link hides
        // it.
        ivVideoDataAnalysis.visibility = if (activity.batsmanAnalysis?.graphConfig?.helpVideo.isNullOrBlank().not()) View.VISIBLE else View.GONE

        activity.setGraphName(activity.batsmanAnalysis?.graphConfig?.name)

    }
}
