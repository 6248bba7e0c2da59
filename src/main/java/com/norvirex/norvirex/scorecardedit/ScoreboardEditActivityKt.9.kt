package com.norvirex.norvirex.scorecardedit

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.MatchInning
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.OverCommentaryData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Screen for editing the scorecard of a match: loads commentary and scoring data per innings.
class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner,
    InsightsFilter {

    internal var teamBId: Int = 0
    internal var matchInnings: Int = 0
    var editBallInnings: Int = 0
    var editBallPosition: Int = 0

    var editBallParentPosition: Int = 0
    var matchInningsSize: Int = 0
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    var ballView: View? = null
    lateinit var dialog: Dialog
    lateinit var editBall: OverBall
    var liveMatch: Boolean = false
    var currentInning: Int = 0

    internal lateinit var gson: Gson

    var matchOfficialAdapterKt: MatchOfficialsListAdapter? = null

    var lastBall: BallStatistics? = null

    internal var team1Id = 0
    var myId = 0
    internal var team2Id = 0
    internal var matchInning = 0
    internal var matchId = 0
    internal var groundId = 0
    internal var tournamentId = 0
    internal var groundName: String = ""

    internal var teamACaptainId = 0
    internal var teamBCaptainId = 0
    internal var teamAWicketKeeperId = 0
    internal var teamBWicketKeeperId = 0

    internal var roundId = 0

    internal var teamAId = 0

    val defaultValue = 0

    internal var matchResult: String = ""

    internal var team1: String = ""
    internal var team2: String = ""

    /**
     * One list per innings number. getCommentaryApi refills only the list matching the loaded
     * innings.
     */
    internal var overData1stInn: ArrayList<OverCommentaryData> = ArrayList()
    internal var overData2ndInn: ArrayList<OverCommentaryData> = ArrayList()
    internal var overData3rdInn: ArrayList<OverCommentaryData> = ArrayList()
    internal var overData4thInn: ArrayList<OverCommentaryData> = ArrayList()

    internal var listMatchInning: ArrayList<MatchInning> = ArrayList()

    var changeData: JSONArray = JSONArray()


    /**
     * Loads the over commentary of the given innings, then continues with the next
     * innings in listMatchInning or requests the scoring data.
     *
     * @param matchInning the inning
     */
    fun getCommentaryApi(matchInning: MatchInning) {
        ApiCallManager.enqueue(
            "get_over_commentary",
            NorviRex.apiClient.getPostMatchScorecardDetail(
                Utils.udid(this),
                NorviRex.getApp().getAccessToken(),
                matchId.toString(),
                matchInning.teamId.toString(),
                matchInning.inning.toString()
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                    if (errorResponse == null) {
                        try {
                            // A null baseResponse throws here; the generic catch below then hides
                            // the progress dialog and the chain stops.
                            val response = baseResponse!!.getJsonArray()
                            Logger.d("getCommentary overs $response")
                            gson = Gson()
                            if (matchInning.inning == 1) {
                                // Cleared first so a repeated load of this innings replaces its
                                // overs instead of appending to them.
                                overData1stInn.clear()
                                if (response != null && response.length() > 0) {
                                    for (i in 0 until response.length()) {
                                        val lastBall =
                                            gson.fromJson(
                                                response.get(i).toString(),
                                                OverCommentaryData::class.java
                                            )
                                        // Each entry is stamped with the requested team and
                                        // innings, whatever the parsed JSON held for them.
                                        lastBall.teamId = matchInning.teamId
                                        lastBall.innings = matchInning.inning

                                        overData1stInn.add(lastBall)
                                    }
                                }

                                setupFirstInnings(matchInning)
                                // listMatchInning works as a queue whose head must be the innings
                                // just loaded: it is removed and the new head is fetched. With
                                // innings 1, 2 and 3 queued, three calls run in order and the last
                                // one requests scoring data for innings 3.
                                if (listMatchInning.size > 0) {
                                    listMatchInning.removeAt(0)
                                    if (listMatchInning.size > 0) {
                                        getCommentaryApi(listMatchInning[0])
                                    } else {
                                        getSyncScoringRequest(1)
                                    }
                                } else {
                                    getSyncScoringRequest(1)
                                }
                            } else if (matchInning.inning == 2) {
                                overData2ndInn.clear()
                                if (response != null && response.length() > 0) {
                                    for (i in 0 until response.length()) {
                                        val lastBall =
                                            gson.fromJson(
                                                response.get(i).toString(),
                                                OverCommentaryData::class.java
                                            )

                                        lastBall.teamId = matchInning.teamId
                                        lastBall.innings = matchInning.inning


                                        overData2ndInn.add(lastBall)
                                    }


                                }
                                setupSecondInnings(matchInning)
                                // When isSuperOver() is not 0 the chain ends after the second
                                // innings and the queue is left untouched.
                                if (listMatchInning.size > 0 && isSuperOver() == 0) {
                                    listMatchInning.removeAt(0)
                                    if (listMatchInning.size > 0) {
                                        getCommentaryApi(listMatchInning[0])
                                    } else {
                                        getSyncScoringRequest(2)
                                    }
                                } else {
                                    getSyncScoringRequest(2)
                                }
                            } else if (matchInning.inning == 3 && isSuperOver() == 0) {
                                overData3rdInn.clear()
                                if (response != null && response.length() > 0) {
                                    for (i in 0 until response.length()) {
                                        val lastBall =
                                            gson.fromJson(
                                                response.get(i).toString(),
                                                OverCommentaryData::class.java
                                            )

                                        lastBall.teamId = matchInning.teamId
                                        lastBall.innings = matchInning.inning

                                        overData3rdInn.add(lastBall)
                                    }
                                }

                                setupThirdInnings(matchInning, matchInning.teamId)
                                if (listMatchInning.size > 0) {
                                    listMatchInning.removeAt(0)
                                    if (listMatchInning.size > 0) {
                                        getCommentaryApi(listMatchInning[0])
                                    } else {
                                        getSyncScoringRequest(3)
                                    }
                                } else {
                                    getSyncScoringRequest(3)
                                }
                            } else if (matchInning.inning == 4 && isSuperOver() == 0) {
                                overData4thInn.clear()
                                if (response != null && response.length() > 0) {
                                    for (i in 0 until response.length()) {
                                        val lastBall =
                                            gson.fromJson(
                                                response.get(i).toString(),
                                                OverCommentaryData::class.java
                                            )

                                        lastBall.teamId = matchInning.teamId
                                        lastBall.innings = matchInning.inning
                                        overData4thInn.add(lastBall)
                                    }

                                }

                                // The fourth innings always ends the chain. The queue is not
                                // touched and scoring data is requested directly.
                                bind4thInning(matchInning)
                                getSyncScoringRequest(4)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // Any parse or setup failure ends the chain here. dialog is lateinit,
                            // so it must be assigned before this callback runs, or this line
                            // throws.
                            Utils.hideProgress(dialog)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utils.hideProgress(dialog)
                        }

                    } else {
                        // On an API error only the progress is hidden. Later innings and the
                        // scoring data are not requested.
                        Utils.hideProgress(dialog)

                        Logger.d("getCommentary overs $errorResponse")

                    }
                }
            }
        )
    }

    /**
     * Shows the given innings (or the current one for a live match) and loads the
     * scoring data used for editing.
     */
    fun getSyncScoringRequest(inning: Int) {
        // For a live match the current innings is shown, not the one passed in.
        if (liveMatch) {
            selectInningLayout(currentInning)
            findViewById<LinearLayout>(R.id.layMatchInfoDetail).apply {
                showEditPanel(this, 0, this@ScoreboardEditActivityKt.findViewById(R.id.ivArrowMatchInfo))
            }
        } else {
            selectInningLayout(inning)
            findViewById<LinearLayout>(R.id.layMatchInfoDetail).apply {
                showEditPanel(this, 0, this@ScoreboardEditActivityKt.findViewById(R.id.ivArrowMatchInfo))
            }
        }
        ApiCallManager.enqueue(
            "get_syc_scoring_data",
            NorviRex.apiClient.getSyncScoringDataForEdit(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                matchId
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                    // Progress is hidden on every response, whether it succeeded or failed.
                    Utils.hideProgress(dialog)
                    if (errorResponse == null) {
                        val data = baseResponse!!.getData() as JsonObject
                        Logger.d("JSON GET_SYNC_REQUEST $data")
                        try {
                            // Converted through its string form because saveScorecardData takes an
                            // org.json object, not a Gson one.
                            val jsonObject = JSONObject(data.toString())
                            saveScorecardData(jsonObject)
                            // Uses the same innings choice as the layout selection, so the
                            // showcase points at the innings on screen.
                            setShowcaseViews(if (isLiveMatch()) currentInning else inning)

                            Utils.showAlertNew(this@ScoreboardEditActivityKt,
                                    getString(R.string.edit_scorecard),
                                    getString(R.string.info_msg_editscorecard),
                                    "",
                                    false,
                                    4,
                                    getString(R.string.btn_ok),
                                    "",
                                    null,
                                    false)
                        } catch (e: JSONException) {
                            // A malformed payload is only logged. The screen stays open and the
                            // info alert is not shown.
                            e.printStackTrace()
                        }
                    } else {
                        Logger.d("err $errorResponse")
                        // A failed scoring-data request closes the screen.
                        finish()
                    }
                }
            })
    }

    fun hideShowCase() {
        // No-op when no showcase has been built.
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
    }

}
