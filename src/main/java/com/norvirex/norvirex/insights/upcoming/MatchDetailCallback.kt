/*
 * Handles the upcoming-match detail response. It closes the progress dialog, then on success
 * parses the data into an UpcomingMatchDetail on the activity and redraws the detail view; on
 * error it hides the match-detail card instead. Both branches then call
 * getUpcomingMatchQuickInsights, so the quick-insights request follows this one whether or not the
 * detail loaded.
 */
package com.norvirex.norvirex.insights.upcoming

import android.app.Dialog
import android.view.View
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.UpcomingMatchInsightsActivityKt
import com.norvirex.norvirex.model.UpcomingMatchDetail
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class MatchDetailCallback(
    private val progressDialog: Dialog,
    private val activity: UpcomingMatchInsightsActivityKt
) : CallbackAdapter() {
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        // The dialog is closed before either branch runs, so the quick-insights request below
        // starts with the dialog already hidden.
        Utils.hideProgress(progressDialog)
        if (errorResponse == null) {
            activity.gson = Gson()
            val jsonObject = baseResponse?.data as JsonObject
            // The data must be a JsonObject; any other value, including null, makes the cast throw
            // before getUpcomingMatchQuickInsights is reached.
            Logger.d("get_upcoming_match_detail$jsonObject")
            activity.upcomingMatchDetail =
                activity.gson.fromJson(jsonObject.toString(), UpcomingMatchDetail::class.java)
            activity.updateMatchDetailView()
            activity.getUpcomingMatchQuickInsights()
        } else {
            Logger.d("err $errorResponse")
            activity.findViewById<androidx.cardview.widget.CardView>(R.id.cardMatchDetail).visibility = View.GONE
            // This is repeated from the success branch, so a failed detail request still starts
            // the quick-insights request.
            activity.getUpcomingMatchQuickInsights()
        }
    }
}
