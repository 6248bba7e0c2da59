/*
 * Handles the reply to the suggested batting order request for the upcoming-match insights screen.
 * The progress dialog is dismissed first. On error, only the batting order card is collapsed. On
 * success, the data object is parsed with Gson into a SuggestedBattingOrder held by the activity,
 * and the activity is then asked to redraw that card, set the help-video icon and show the graph
 * name. The model is stored on the activity before the redraw because the activity's update method
 * reads it from there.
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
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class GetSuggestedBattingOrderCallback(
    private val progressDialog: Dialog,
    private val insightsActivity: UpcomingMatchInsightsActivityKt
) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        // Runs before the error check, so the dialog closes on both the error and the success
        // path.
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardBattingOrder).visibility = View.GONE
            return
        }

        insightsActivity.gson = Gson()
        // The success path expects the payload's data to be a JSON object. Gson parses its string
        // form, not the tree itself.
        val jsonObject = response?.data as JsonObject
        Logger.d("get_suggested_batting_order_insights $jsonObject")
        insightsActivity.suggestedBattingOrder = insightsActivity.gson.fromJson(
            jsonObject.toString(),
            SuggestedBattingOrder::class.java
        )

        insightsActivity.updateSuggestedBattingOrderViews()
        val helpVideo = insightsActivity.suggestedBattingOrder?.graphConfig?.helpVideo
        // A null, empty or whitespace-only help video value hides the icon; any other text shows
        // it.
        insightsActivity.findViewById<SquaredImageView>(R.id.ivVideoBattingOrder).visibility =
            if (helpVideo.isNullOrBlank()) View.GONE else View.VISIBLE
        insightsActivity.showGraphName(insightsActivity.suggestedBattingOrder?.graphConfig?.name)
    }
}
