/*
 * Handles the live match detail response, which decides what loads next. On error it hides the
 * match detail and over comparison cards and goes straight to loadFightingTotal("0"). On success
 * it stores the parsed UpcomingMatchDetail and refreshes the scoreboard. It then either starts the
 * over-wise comparison fetch or hides that card and loads the fighting total, depending on the
 * current innings.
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
import com.norvirex.norvirex.model.UpcomingMatchDetail
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class MatchDetailCallback(private val progressDialog: Dialog, private val insightsActivity: LiveMatchInsightsActivityKt) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardMatchDetail).visibility = View.GONE
            insightsActivity.findViewById<CardView>(R.id.cardOverComparision).visibility = View.GONE
            // This still triggers the next step in the sequence, so the fighting total is
            // requested even when match detail fails.
            insightsActivity.loadFightingTotal("0")
            return
        }
        insightsActivity.gson = Gson()
        val jsonObject = resp?.data as JsonObject
        Logger.d("get_live_match_detail$jsonObject")
        insightsActivity.liveMatchDetail = insightsActivity.gson.fromJson(jsonObject.toString(), UpcomingMatchDetail::class.java)
        // The scoreboard is refreshed after liveMatchDetail is set, so it reflects this response.
        insightsActivity.refreshScoreboard()
        // The over comparison only applies to a chasing innings (2nd or 4th)
        if (insightsActivity.liveMatchDetail?.currentInning == 2 || insightsActivity.liveMatchDetail?.currentInning == 4) {
            insightsActivity.findViewById<CardView>(R.id.cardOverComparision).visibility = View.VISIBLE
            // For example, with currentInning 2 or 4 the fighting total is not loaded here; the
            // over-wise comparison request is made instead.
            insightsActivity.fetchOverWiseRunComparison()
        } else {
            insightsActivity.findViewById<CardView>(R.id.cardOverComparision).visibility = View.GONE
            // With currentInning 1, 3 or null, neither equality matches. The comparison card is
            // hidden, and the fighting total is loaded directly with "0".
            insightsActivity.loadFightingTotal("0")
        }

    }
}
