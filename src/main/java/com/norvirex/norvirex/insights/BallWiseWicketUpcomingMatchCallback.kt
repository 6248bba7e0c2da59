/*
 * Sets up the ball-wise wicket percentage card of the upcoming-match insights screen from one API
 * reply. An error hides the whole card. On success, the JsonObject in data is parsed into a
 * BallWiseBoundaryMatchModel and stored on the activity, and the card title and layout are shown.
 * Each team's sub-card is then either hidden or titled and passed to the activity's
 * loadPlayerSpinner with that team's spinner, list and no-data view. The lateinit activity must be
 * assigned before the reply arrives, or the first access throws.
 */
package com.norvirex.norvirex.insights

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.Spinner
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.BallWiseBoundaryMatchModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class BallWiseWicketUpcomingMatchCallback : CallbackAdapter() {
    lateinit var activity: UpcomingMatchInsightsActivityKt

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            activity.findViewById<CardView>(R.id.cardBallWiseWicketPercentage).visibility = View.GONE
            return
        }

        // The Gson on the shared activity is replaced before parsing, so this callback does not
        // rely on another one having set it.
        activity.gson = Gson()

        // A success reply must carry a JsonObject in data: the cast to a non-null type throws for
        // null or for any other type.
        val data = baseResponse?.data as JsonObject
        Logger.d("getBallWiseWicketUpcomingMatch $data")
        // The model is kept in the activity's ballWiseBoundaryMatchData field, and every view
        // below reads it back from there.
        activity.ballWiseBoundaryMatchData = activity.gson.fromJson(data.toString(), BallWiseBoundaryMatchModel::class.java)

        activity.findViewById<TextView>(R.id.tvBallWiseWicketPercentageTitle).text = activity.ballWiseBoundaryMatchData?.graphConfig?.name
        activity.findViewById<LinearLayout>(R.id.layBallWiseWicketPercentage).visibility = View.VISIBLE

        // isNullOrEmpty treats a missing model, a missing graphData and a missing or empty squad
        // the same way, and any of these hides team A's card.
        if (activity.ballWiseBoundaryMatchData?.graphData?.teamASquad.isNullOrEmpty()) {
            activity.findViewById<CardView>(R.id.cardTeamABallWiseWicketPercentage).visibility = View.GONE
        } else {
            activity.findViewById<TextView>(R.id.tvTeamABallWiseWicketPercentageTitle).text = activity.ballWiseBoundaryMatchData?.graphData?.teamAName
            activity.findViewById<CardView>(R.id.cardTeamABallWiseWicketPercentage).visibility = View.VISIBLE
            val spinner = activity.findViewById<Spinner>(R.id.spinnerTeamAPlayer)
            val recycleView = activity.findViewById<RecyclerView>(R.id.recycleTeamABallWiseWicketPercentage)
            val noDataView = activity.findViewById<TextView>(R.id.tvNotDataTeamABallWiseWicketPercentage)

            // Team A's own spinner, RecyclerView and no-data view are passed here, and team B
            // below uses the same argument shape with its own views.
            activity.loadPlayerSpinner(spinner, activity.ballWiseBoundaryMatchData?.graphData?.teamASquad, recycleView, null, null, noDataView, false)
        }

        // Team B is checked separately from team A, so one team's card can be shown while the
        // other is hidden.
        if (activity.ballWiseBoundaryMatchData?.graphData?.teamBSquad.isNullOrEmpty()) {
            activity.findViewById<CardView>(R.id.cardTeamBBallWiseWicketPercentage).visibility = View.GONE
        } else {

            activity.findViewById<TextView>(R.id.tvTeamBBallWiseWicketPercentageTitle).text = activity.ballWiseBoundaryMatchData?.graphData?.teamBName
            activity.findViewById<CardView>(R.id.cardTeamBBallWiseWicketPercentage).visibility = View.VISIBLE
            val spinner = activity.findViewById<Spinner>(R.id.spinnerTeamBPlayer)
            val recycleView = activity.findViewById<RecyclerView>(R.id.recycleTeamBBallWiseWicketPercentage)
            val noDataView = activity.findViewById<TextView>(R.id.tvNotDataTeamBBallWiseWicketPercentage)

            activity.loadPlayerSpinner(spinner, activity.ballWiseBoundaryMatchData?.graphData?.teamBSquad, recycleView, null, null, noDataView, false)
        }

        val ivVideoMatchBoundaryAnalysis =
            activity.findViewById<SquaredImageView>(R.id.ivVideoBallWiseWicketPercentage)
        // The help-video icon is shown only when helpVideo is non-blank. A null, empty or
        // whitespace-only value hides it.
        ivVideoMatchBoundaryAnalysis.visibility = if (activity.ballWiseBoundaryMatchData?.graphConfig?.helpVideo.isNullOrBlank().not()) View.VISIBLE else View.GONE
        // This receives the same config name that was set as the card title, and it is null if
        // graphConfig is missing.
        activity.showGraphName(activity.ballWiseBoundaryMatchData?.graphConfig?.name)

    }
}
