/*
 * Handles the response that carries bowling-options data for both teams of an upcoming match, and
 * lays out that section of UpcomingMatchInsightsActivityKt. Gson parses the response data into a
 * BallWiseBoundaryMatchModel, which is stored on the activity as bowlingOptionsMatchData. Every
 * later step reads that field back through safe calls rather than using a local copy. Each team's
 * card is shown only when that team's squad has entries. For a shown card, the activity's
 * loadPlayerSpinner receives that team's spinner, list, legend list, legend layout and no-data
 * text. On an error response the whole bowling-options card is hidden.
 */
package com.norvirex.norvirex.insights

import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.BallWiseBoundaryMatchModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class BowlingOptionsUpcomingMatchCallback : CallbackAdapter() {
    /**
     * This is lateinit, so it must be assigned before a response arrives; reading it unassigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activity: UpcomingMatchInsightsActivityKt
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        if (errorResponse == null) {
            activity.gson = Gson()
            // The data is cast without a check and must be a JsonObject; a null response or any
            // other type of data makes this line throw.
            val jsonObject = baseResponse?.data as JsonObject
            Logger.d("getBowlingOptionsUpcomingMatch $jsonObject")
            // The model is kept on the activity, so it stays reachable there after this callback
            // returns.
            activity.bowlingOptionsMatchData =
                activity.gson.fromJson(jsonObject.toString(), BallWiseBoundaryMatchModel::class.java)

            activity.findViewById<com.norvirex.android.view.TextView>(R.id.tvBowlingOptionsTitle).text =
                activity.bowlingOptionsMatchData?.graphConfig?.name
            activity.findViewById<LinearLayout>(R.id.layBowlingOptions).visibility = View.VISIBLE

            // isNullOrEmpty is true when graphData is missing, when the squad is missing, or when
            // the squad is empty. For example, an empty teamASquad hides team A's card while team
            // B's card can still show.
            if (activity.bowlingOptionsMatchData?.graphData?.teamASquad.isNullOrEmpty()) {
                activity.findViewById<androidx.cardview.widget.CardView>(R.id.cardTeamABowlingOptions).visibility = View.GONE
            } else {
                activity.findViewById<com.norvirex.android.view.TextView>(R.id.tvTeamABowlingOptionsTitle).text =
                    activity.bowlingOptionsMatchData?.graphData?.teamAName
                activity.findViewById<androidx.cardview.widget.CardView>(R.id.cardTeamABowlingOptions).visibility = View.VISIBLE
                // The trailing true is passed through to loadPlayerSpinner unchanged; team B's
                // call below passes the same value with its own views.
                activity.loadPlayerSpinner(
                    activity.findViewById<Spinner>(R.id.spinnerTeamAPlayerBowlingOptions),
                    activity.bowlingOptionsMatchData?.graphData?.teamASquad,
                    activity.findViewById<RecyclerView>(R.id.recycleTeamABowlingOptions),
                    activity.findViewById<RecyclerView>(R.id.recycleTeamABowlingOptionsLegend),
                    activity.findViewById<LinearLayout>(R.id.lnrTeamABowlingOptionsPlayingSquadLegend),
                    activity.findViewById<com.norvirex.android.view.TextView>(
                        R.id.tvNotDataTeamABowlingOptions
                    ),
                    true
                )
            }

            if (activity.bowlingOptionsMatchData?.graphData?.teamBSquad.isNullOrEmpty()) {
                activity.findViewById<androidx.cardview.widget.CardView>(R.id.cardTeamBBowlingOptions).visibility = View.GONE
            } else {
                activity.findViewById<com.norvirex.android.view.TextView>(R.id.tvTeamBBowlingOptionsTitle).text =
                    activity.bowlingOptionsMatchData?.graphData?.teamBName
                activity.findViewById<androidx.cardview.widget.CardView>(R.id.cardTeamBBowlingOptions).visibility = View.VISIBLE
                activity.loadPlayerSpinner(
                    activity.findViewById<Spinner>(R.id.spinnerTeamBPlayerBowlingOptions),
                    activity.bowlingOptionsMatchData?.graphData?.teamBSquad,
                    activity.findViewById<RecyclerView>(R.id.recycleTeamBBowlingOptions),
                    activity.findViewById<RecyclerView>(R.id.recycleTeamBBowlingOptionsLegend),
                    activity.findViewById<LinearLayout>(R.id.lnrTeamBBowlingOptionsPlayingSquadLegend),
                    activity.findViewById<com.norvirex.android.view.TextView>(
                        R.id.tvNotDataTeamBBowlingOptions
                    ),
                    true
                )
            }

            // The help-video icon shows only when helpVideo contains a non-whitespace character,
            // so null, an empty value and a value of only spaces all hide it.
            activity.findViewById<SquaredImageView>(R.id.ivVideoBowlingOptions).visibility =
                if (activity.bowlingOptionsMatchData?.graphConfig?.helpVideo.isNullOrBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            // showGraphName receives the same graphConfig name that was set as the section title
            // above.
            activity.showGraphName(activity.bowlingOptionsMatchData?.graphConfig?.name)
        } else {
            Logger.d("err $errorResponse")
            // Only the outer bowling-options card is hidden; the team cards and the title keep
            // their current state.
            activity.findViewById<androidx.cardview.widget.CardView>(R.id.cardBowlingOptions).visibility = View.GONE
        }
    }
}
