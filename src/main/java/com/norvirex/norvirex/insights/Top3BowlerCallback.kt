/*
 * Handles the reply for the top three bowlers insight in the same pattern as the batsman callback.
 * The progress dialog is hidden first in both outcomes. An error hides the best bowler card.
 * Success stores the parsed data, shows the bowler section and logs its graph name.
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
import com.norvirex.norvirex.model.TopThreeBatsman
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class Top3BowlerCallback : CallbackAdapter() {
    /**
     * Callers set activity and dialog after construction and before the request completes, since
     * there is no constructor that takes them.
     */
    lateinit var activity: LiveMatchInsightsActivityKt
    lateinit var dialog: Dialog
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
            activity.findViewById<CardView>(R.id.cardBestBowler).visibility = View.GONE
        } else {
            activity.gson = Gson()
            val jsonObject = response?.data as JsonObject
            Logger.d("get_top_three_bowling $jsonObject");
            // The bowler data is bound with the TopThreeBatsman model, so both insights share the
            // same shape, including graphConfig.
            activity.topThreeBowler =
                activity.gson.fromJson(jsonObject.toString(), TopThreeBatsman::class.java)
            activity.showBestBowlerSection()
            activity.logLiveMatchInsights(activity.topThreeBowler.graphConfig?.name)
        }
    }
}
