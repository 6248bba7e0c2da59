/*
 * Handles the reply for suggested bowling order insights and turns it into two flat, sectioned
 * lists on the activity, one per team. The progress dialog is hidden first in both outcomes. On
 * error the bowling order card is hidden. On success the whole data object is bound to
 * suggestedBowlingOrder. The graph config keys then drive how the team_a and team_b arrays of
 * graph_data are grouped into header and row entries, and the section is shown only after both
 * lists are built.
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
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.SuggestedBowlingOrderData
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONObject

class SuggestedBowlingOrderDataCallback(var dialog: Dialog, var activity: LiveMatchInsightsActivityKt) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
            activity.findViewById<CardView>(R.id.cardBowlingOrder).visibility = View.GONE
        } else {
            activity.gson = Gson()
            val jsonObject = response?.data as JsonObject
            Logger.d("get_live_suggested_bowling_order_insights $jsonObject")
            activity.suggestedBowlingOrder = activity.gson.fromJson(jsonObject.toString(), SuggestedBowlingOrder::class.java)

            // Per-key player arrays are read from the org.json jsonObject of the response rather
            // than from the Gson data tree used above; graph_data must be present there as a
            // JSONObject.
            val graphData = response.jsonObject.get("graph_data") as JSONObject

            val rightHandGraphData = graphData.optJSONObject("team_a")
            val leftHandGraphData = graphData.optJSONObject("team_b")

            // The config keys fix both the order of the sections and which arrays are looked up in
            // each team's object; the same key list is used for both teams.
            activity.teamKeys = activity.suggestedBowlingOrder.graphConfig!!.keys as ArrayList<String>?

            activity.teamASuggestedBowlerData = ArrayList()
            activity.teamBSuggestedBowlerData = ArrayList()


            // For each key a header entry is added, followed by one entry per player. For example,
            // keys [k1, k2] with two players under k1 and no k2 array in team_a give five entries:
            // header k1, two rows, header k2 and one placeholder row.
            activity.teamKeys?.let {
                for (i in 0 until it.size) {
                    val data = rightHandGraphData?.optJSONArray(it[i])
                    activity.teamASuggestedBowlerData!!.add(SuggestedBowlingSection(true, it[i]))
                    if (data != null && data.length() > 0) {
                        for (j in 0 until data.length()) {
                            val battingOrderData = activity.gson.fromJson(data.get(j).toString(), SuggestedBowlingOrderData::class.java)
                            activity.teamASuggestedBowlerData!!.add(SuggestedBowlingSection(battingOrderData))
                        }
                    } else {
                        // A missing or empty array still gets a single row carrying the
                        // no-suggested-player text and -1, so no header is left without a row
                        // beneath it.
                        val battingOrderData = SuggestedBowlingOrderData(activity.getString(R.string.no_suggested_player_for_position), -1)
                        activity.teamASuggestedBowlerData!!.add(SuggestedBowlingSection(battingOrderData))
                    }
                }
                for (i in 0 until it.size) {
                    val data = leftHandGraphData?.optJSONArray(it[i])
                    activity.teamBSuggestedBowlerData!!.add(SuggestedBowlingSection(true, it[i]))
                    if (data != null && data.length() > 0) {
                        for (j in 0 until data.length()) {
                            val battingOrderData = activity.gson.fromJson(data.get(j).toString(), SuggestedBowlingOrderData::class.java)
                            activity.teamBSuggestedBowlerData!!.add(SuggestedBowlingSection(battingOrderData))
                        }
                    } else {
                        val battingOrderData = SuggestedBowlingOrderData(activity.getString(R.string.no_suggested_player_for_position), -1)
                        activity.teamBSuggestedBowlerData!!.add(SuggestedBowlingSection(battingOrderData))
                    }
                }

                activity.showBowlingOrderSection()
                activity.logLiveMatchInsights(activity.suggestedBowlingOrder.graphConfig?.name)
            } ?: kotlin.run {
                activity.findViewById<CardView>(R.id.cardBowlingOrder).visibility = View.GONE
            }

        }
    }
}
