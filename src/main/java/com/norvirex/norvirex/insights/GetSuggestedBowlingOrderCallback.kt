/*
 * Handles the reply to the suggested bowling order request and turns it into two flat row lists,
 * one for team A and one for team B. Gson parses the data object into a SuggestedBowlingOrder,
 * whose graphConfig supplies the ordered section keys. The bowler rows are read separately with
 * org.json from the raw response's graph_data object. For each key, each list gets a section entry
 * followed by that key's bowler rows, or by a single placeholder row. The activity then redraws
 * the card from these lists, or the card is hidden when no keys exist. The help-video icon and
 * graph name are set in either case.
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
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.SuggestedBowlingOrderData
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONObject

class GetSuggestedBowlingOrderCallback(
    private val progressDialog: Dialog,
    private val insightsActivity: UpcomingMatchInsightsActivityKt
) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        // Dismissed before branching, so both the error and the success path close the dialog.
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardBowlingOrder).visibility =
                View.GONE
            return
        }

        insightsActivity.gson = Gson()
        val jsonObject = response?.data as JsonObject
        Logger.d("get_suggested_bowling_order_insights $jsonObject")
        insightsActivity.suggestedBowlingOrder = insightsActivity.gson.fromJson(
            jsonObject.toString(),
            SuggestedBowlingOrder::class.java
        )
        // optJSONObject gives null when team_a is missing or is not an object. In that case every
        // key below falls through to the placeholder row, because the array lookup also yields
        // null.
        val teamASuggestedBowlerObject =
            (response.jsonObject["graph_data"] as JSONObject).optJSONObject("team_a")
        val teamBSuggestedBowlerObject =
            (response.jsonObject["graph_data"] as JSONObject).optJSONObject("team_b")
        // The parsed model and its graphConfig are required to be non-null here. The order of
        // these keys sets the section order in both team lists.
        insightsActivity.teamKeys =
            insightsActivity.suggestedBowlingOrder!!.graphConfig!!.keys as ArrayList<String>?
        insightsActivity.teamASuggestedBowlerData = ArrayList()
        insightsActivity.teamBSuggestedBowlerData = ArrayList()

        // The block after the elvis operator runs when teamKeys is null, and then the bowling card
        // is hidden instead of filled.
        insightsActivity.teamKeys?.let {
            for (i in insightsActivity.teamKeys!!.indices) {
                val teamASuggestedBowlerArray =
                    teamASuggestedBowlerObject?.optJSONArray(insightsActivity.teamKeys!![i])
                // Each key first adds a SuggestedBowlingSection built from true and the key, then
                // its rows. For example, keys [k1, k2] with team_a holding k1 as [b1, b2] and no
                // k2 give: section k1, b1, b2, section k2, placeholder.
                insightsActivity.teamASuggestedBowlerData!!.add(
                    SuggestedBowlingSection(
                        true,
                        insightsActivity.teamKeys!![i]
                    )
                )
                // An empty array is treated the same as a missing one, so every section gets at
                // least one row after its section entry.
                if (teamASuggestedBowlerArray != null && teamASuggestedBowlerArray.length() > 0) {
                    for (j in 0 until teamASuggestedBowlerArray.length()) {
                        // Each org.json element is turned back into text so Gson can map it onto
                        // SuggestedBowlingOrderData.
                        val data = insightsActivity.gson.fromJson(
                            teamASuggestedBowlerArray[j].toString(),
                            SuggestedBowlingOrderData::class.java
                        )
                        insightsActivity.teamASuggestedBowlerData!!.add(SuggestedBowlingSection(data))
                    }
                } else {
                    // The placeholder row pairs the localized message with -1 as its second
                    // argument.
                    val data = SuggestedBowlingOrderData(
                        insightsActivity.getString(R.string.no_suggested_player_for_position),
                        -1
                    )
                    insightsActivity.teamASuggestedBowlerData!!.add(SuggestedBowlingSection(data))
                }
            }

            // Team B uses the same keys in the same order, so both lists have matching section
            // layouts even when one team lacks data for a key.
            for (i in insightsActivity.teamKeys!!.indices) {
                val teamBSuggestedBowlerArray =
                    teamBSuggestedBowlerObject?.optJSONArray(insightsActivity.teamKeys!![i])
                insightsActivity.teamBSuggestedBowlerData!!.add(
                    SuggestedBowlingSection(
                        true,
                        insightsActivity.teamKeys!![i]
                    )
                )
                if (teamBSuggestedBowlerArray != null && teamBSuggestedBowlerArray.length() > 0) {
                    for (j in 0 until teamBSuggestedBowlerArray.length()) {
                        val data = insightsActivity.gson.fromJson(
                            teamBSuggestedBowlerArray[j].toString(),
                            SuggestedBowlingOrderData::class.java
                        )
                        insightsActivity.teamBSuggestedBowlerData!!.add(
                            SuggestedBowlingSection(
                                data
                            )
                        )
                    }
                } else {
                    val data = SuggestedBowlingOrderData(
                        insightsActivity.getString(R.string.no_suggested_player_for_position),
                        -1
                    )
                    insightsActivity.teamBSuggestedBowlerData!!.add(SuggestedBowlingSection(data))
                }
            }
            // Called only after both lists are complete, so the activity reads fully built data.
            insightsActivity.updateSuggestedBowlingOrderViews()
        } ?: let {
            insightsActivity.findViewById<CardView>(R.id.cardBowlingOrder).visibility = View.GONE
        }

        // Runs on both branches above, so the icon and graph name are set even when the card was
        // hidden.
        val helpVideo = insightsActivity.suggestedBowlingOrder?.graphConfig?.helpVideo
        insightsActivity.findViewById<SquaredImageView>(R.id.ivVideoBowlingOrder).visibility =
            if (helpVideo.isNullOrBlank()) View.GONE else View.VISIBLE
        insightsActivity.showGraphName(insightsActivity.suggestedBowlingOrder?.graphConfig?.name)
    }
}
