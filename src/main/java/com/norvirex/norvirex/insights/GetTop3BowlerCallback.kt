/*
 * Handles the reply to the top-three bowlers request. It has the same shape as the batsman
 * callback: the dialog and the activity are lateinit properties that the caller must set before
 * the reply arrives. On error, only the best-bowler card is collapsed. On success, the data object
 * is parsed into the activity's topThreeBowler field. The activity then redraws the bowler card,
 * the help-video icon is set from the parsed config and the graph name is shown.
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

class GetTop3BowlerCallback : CallbackAdapter() {
    /**
     * Must be assigned before the request completes, since onApiResponse reads it immediately.
     */
    lateinit var progressDialog: Dialog
    lateinit var insightsActivity: UpcomingMatchInsightsActivityKt

    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        // Dismissed before branching, so both the error and the success path close it.
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardBestBowler).visibility = View.GONE
            return
        }

        insightsActivity.gson = Gson()
        val jsonObject = response?.data as JsonObject
        Logger.d("get_top_three_bowling $jsonObject")
        // Bowler data shares the batsman model
        insightsActivity.topThreeBowler = insightsActivity.gson.fromJson(
            jsonObject.toString(),
            TopThreeBatsman::class.java
        )
        // Called after the model is stored on the activity, which is where the update method reads
        // it.
        insightsActivity.updateTopThreeBowlerViews()
        val helpVideo = insightsActivity.topThreeBowler?.graphConfig?.helpVideo
        // A null, empty or whitespace-only help video hides the icon; any other value shows it.
        insightsActivity.findViewById<SquaredImageView>(R.id.ivVideoBestBowler).visibility =
            if (helpVideo.isNullOrBlank()) View.GONE else View.VISIBLE
        insightsActivity.showGraphName(insightsActivity.topThreeBowler?.graphConfig?.name)
    }
}
