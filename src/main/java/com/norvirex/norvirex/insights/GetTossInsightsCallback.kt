/*
 * Handles the reply to the upcoming-match toss insights request. The dialog and the activity come
 * in through the constructor. On error, only the toss insights card is collapsed after the dialog
 * closes. On success, Gson parses the data object into a TossInsightsData stored on the activity.
 * The activity then redraws the toss card from it, the help-video icon is set from the parsed
 * config and the graph name is shown. The model must be stored before the redraw call because the
 * activity reads it from its own field.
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
import com.norvirex.norvirex.model.TossInsightsData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class GetTossInsightsCallback(
    private val progressDialog: Dialog,
    private val insightsActivity: UpcomingMatchInsightsActivityKt
) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        // Runs before the error check, so the dialog closes on every outcome.
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardTossInsights).visibility = View.GONE
            return
        }

        insightsActivity.gson = Gson()
        // The success path expects data to be a JSON object; its string form is what Gson parses.
        val jsonObject = response?.data as JsonObject
        Logger.d("get_upcoming_match_toss_insights $jsonObject")
        insightsActivity.tossInsights = insightsActivity.gson.fromJson(
            jsonObject.toString(),
            TossInsightsData::class.java
        )
        insightsActivity.updateTossInsightsViews()
        val helpVideo = insightsActivity.tossInsights?.graphConfig?.helpVideo
        // Visible only when the parsed help video text is neither null nor blank.
        insightsActivity.findViewById<SquaredImageView>(R.id.ivVideoTossInsights).visibility =
            if (helpVideo.isNullOrBlank()) View.GONE else View.VISIBLE
        insightsActivity.showGraphName(insightsActivity.tossInsights?.graphConfig?.name)
    }
}
