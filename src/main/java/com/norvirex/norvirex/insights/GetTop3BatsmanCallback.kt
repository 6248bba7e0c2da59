/*
 * Handles the reply to the top-three batsmen request for the upcoming-match insights screen.
 * Unlike the constructor-based callbacks, the dialog and the activity are lateinit properties. The
 * caller must assign both before a reply arrives; otherwise Kotlin throws on first access. On
 * error the best-batsman card is collapsed. On success the data object is parsed into a
 * TopThreeBatsman stored on the activity, and the activity redraws the card, sets the help-video
 * icon and shows the graph name.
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

class GetTop3BatsmanCallback : CallbackAdapter() {
    /**
     * Read first thing in onApiResponse, so it must be set before the request completes.
     */
    lateinit var progressDialog: Dialog
    lateinit var insightsActivity: UpcomingMatchInsightsActivityKt

    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        // Runs before the error check, so the dialog closes whatever the outcome.
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardBestBatsman).visibility = View.GONE
            return
        }

        insightsActivity.gson = Gson()
        val jsonObject = response?.data as JsonObject
        Logger.d("get_top_three_batsman $jsonObject")
        insightsActivity.topThreeBatsman = insightsActivity.gson.fromJson(
            jsonObject.toString(),
            TopThreeBatsman::class.java
        )
        // The model is assigned above first because the update method reads it from the activity.
        insightsActivity.updateTopThreeBatsmanViews()
        val helpVideo = insightsActivity.topThreeBatsman?.graphConfig?.helpVideo
        // The icon is hidden when the help video is null or blank and shown otherwise.
        insightsActivity.findViewById<SquaredImageView>(R.id.ivVideoBestBatsman).visibility =
            if (helpVideo.isNullOrBlank()) View.GONE else View.VISIBLE
        insightsActivity.showGraphName(insightsActivity.topThreeBatsman?.graphConfig?.name)
    }
}
