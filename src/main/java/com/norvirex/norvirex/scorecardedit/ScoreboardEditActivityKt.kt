package com.norvirex.norvirex.scorecardedit

import android.app.Dialog
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
import com.norvirex.norvirex.model.MatchOfficials
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.OverCommentaryData
import com.norvirex.norvirex.model.Player
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {

   private var matchId: Int = 0
    private var tournamentId: Int = 0
    private var matchInning: Int = 0
    private var matchResult: String = ""
    private var groundName: String = ""
    lateinit var dialog: Dialog
    private var teamAId: Int = 0
    private var teamBId: Int = 0
    private var cityId: Int = 0
    private var roundId: Int = 0
    private var liveMatch: Boolean = false
    private var currentInning: Int = 0
    private var teamACaptainId: Int = 0
    private var teamBCaptainId: Int = 0
    private var teamAWicketKeeperId: Int = 0
    private var teamBWicketKeeperId: Int = 0
    private val editState: Int = 17
    private val captainsRequestCode: Int = 16
    private var oldPlayer: Player? = null
    private var newPlayer: Player? = null
    private var editBallInnings: Int = 0
    private var editBallPosition: Int = 0
    private var editBallParentPosition: Int = 0
    var matchInningsSize: Int = 0

    internal lateinit var adapter1stInn: OverEditScorecardAdapterKt
    internal lateinit var adapter2ndInn: OverEditScorecardAdapterKt
    internal lateinit var adapter3rdInn: OverEditScorecardAdapterKt
    internal lateinit var adapter4thInn: OverEditScorecardAdapterKt
    private lateinit var editBall: OverBall
    private lateinit var gson: Gson

    private val overLimit: Int = 15
    internal var team1: String = ""
    internal var team2: String = ""
    private var team1Id: Int = 0
    private var team2Id: Int = 0
    private var myId: Int = 0

    private var ballType: String = ""
    private val activityResultCode: Int = 14

    private var overData1stInn = ArrayList<OverCommentaryData>()
    private var overData2ndInn = ArrayList<OverCommentaryData>()
    private var overData3rdInn = ArrayList<OverCommentaryData>()
    private var overData4thInn = ArrayList<OverCommentaryData>()
    internal var listMatchInning = ArrayList<MatchInning>()
    private var superOver = 0
    private val ballTypeOne = 1
    private val ballTypeTwo = 2
    private val ballTypeThree = 3
    private val ballTypeFour = 4
    private val ballTypeFive = 5
    private val ballTypeSix = 6
    private val ballTypeSeven = 7
    private val ballTypeEight = 8
    private val ballTypeNine = 9
    private val ballTypeTen = 10
    private val ballTypeEleven = 11
    private val ballTypeTwelve = 12
    private val ballTypeThirteen = 13
    private var changeData: JSONArray = JSONArray()
    private var matchOfficialAdapter: MatchOfficialsListAdapter? = null
    private val matchOfficials = ArrayList<MatchOfficials>()
    private var showcaseViewBuilder: ShowcaseViewBuilder? = null
    private var ballView: View? = null
    private var batsmanView: View? = null
    private var bowlerView: View? = null
    private var lastBall: BallStatistics? = null

    fun loadMatchOfficials() {
        if (matchId < 0) {
            return
        }

        // Runs on a match id of zero too; only negative ids skip the request. An error is only
        // logged, so officials already shown stay as they were.
        ApiCallManager.enqueue("create_official",
            NorviRex.apiClient.getMatchOfficial(Utils.udid(this),
                NorviRex.getApp().accessToken, matchId),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d("err $err")
                        return
                    }
                    val data = response!!.data as JsonArray
                    Logger.d("JSON $data")
                    try {
                        // The list is cleared before parsing. If parsing then throws, it is left
                        // empty or holds only the officials read so far.
                        matchOfficials.clear()
                        val jsonObject = JSONArray(data.toString())
                        // For an empty array the list ends up empty, but setupMatchOfficials is
                        // not called, so the officials view is not rebuilt from it.
                        if (jsonObject.length() > 0) {
                            for (i in 0 until jsonObject.length()) {
                                val official =
                                    MatchOfficials(jsonObject.optJSONObject(i))
                                matchOfficials.add(official)
                            }

                            setupMatchOfficials()

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }

            }
        )
    }

    fun loadScoreCard(isSummary: Boolean) {

        // The dialog is closed here only on error or in summary mode. In full mode this method
        // leaves it open after handing off to getCommentaryApi.
        dialog = Utils.showProgress(this,true)
        ApiCallManager.enqueue(
            "get_score_card",
            NorviRex.apiClient.getScorecard(Utils.udid(this),
                NorviRex.getApp().accessToken, matchId),
            object : CallbackAdapter() {

                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d("err $err")
                        Utils.hideProgress(dialog)
                        return
                    }

                    val data: JsonObject = response?.data as JsonObject
                    Logger.d("getMatchDetail $data")
                    try {
                        val jsonObject = JSONObject(data.toString())
                        // Summary mode skips rebuilding the innings and the commentary request. It
                        // still refreshes the match details and the officials.
                        if (!isSummary) {
                            // getJSONObject throws if either team key is missing. That jumps to
                            // the catch, so showMatchDetails and loadMatchOfficials are skipped.
                            val teamAJsonObject = jsonObject.getJSONObject("team_a")
                            val teamBJsonObject = jsonObject.getJSONObject("team_b")
                            val teamAInnings = teamAJsonObject.optJSONArray("innings")
                            val teamBInnings = teamBJsonObject.optJSONArray("innings")
                            val listFirstBatting = ArrayList<MatchInning>()
                            val listSecondBatting = ArrayList<MatchInning>()
                            if (teamAInnings != null && teamAInnings.length() > 0) {
                                for (i in 0 until teamAInnings.length()) {
                                    val matchInning =
                                        MatchInning(
                                            teamAInnings.getJSONObject(i),
                                            teamAJsonObject.optString("name")
                                        )
                                    // Only team A innings get teamA set and only team B innings
                                    // get teamB set. The other field keeps whatever MatchInning
                                    // gives it.
                                    matchInning.teamA = team1
                                    listFirstBatting.add(matchInning)
                                }
                            }

                            if (teamBInnings != null && teamBInnings.length() > 0) {
                                for (j in 0 until teamBInnings.length()) {
                                    val matchInning =
                                        MatchInning(
                                            teamBInnings.getJSONObject(j),
                                            teamBJsonObject.optString("name")
                                        )
                                    matchInning.teamB = team2
                                    listSecondBatting.add(matchInning)
                                }
                            }
                            // Both teams' innings go into one list, which is then ordered by
                            // inning number. Index 0 is therefore the lowest-numbered innings,
                            // whichever team batted in it.
                            listMatchInning.clear()
                            listMatchInning.addAll(listFirstBatting)
                            listMatchInning.addAll(listSecondBatting)

                            listMatchInning.sortWith(compareBy { it.inning })
                            // With no innings, matchInningsSize keeps its previous value and no
                            // commentary is requested.
                            if (listMatchInning.size > 0) {
                                matchInningsSize = listMatchInning.size

                                // Commentary is fetched here for the first innings only.
                                getCommentaryApi(listMatchInning[0])
                            }
                        }else{
                            Utils.hideProgress(dialog)
                        }
                        // Runs after the innings list is built, and in summary mode after the
                        // dialog is hidden.
                        showMatchDetails(jsonObject)

                        loadMatchOfficials()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /*
    showcase setup in score card edit screen
     */
    fun setShowcaseViews(currentTab: Int) {
        Logger.d("getShowCaseViews $currentTab")


        // Tabs 1 to 4 match the four innings adapters. Any other value leaves the three views as
        // they were before the delayed call.
        when (currentTab) {
            1 -> {
                // The adapters are lateinit. This guard skips an innings whose adapter was never
                // created, and the previous views are kept.
                if (this::adapter1stInn.isInitialized) {
                    // Position 0 is the first over row. Its ball and batsman lists give their
                    // first child as the target, and the bowler target is the tvBowler view in
                    // that row.
                    ballView =
                        (adapter1stInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle1stInn),
                            0,
                            R.id.recycleBalls
                        ) as RecyclerView).getChildAt(0)
                    batsmanView =
                        (adapter1stInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle1stInn),
                            0,
                            R.id.recycleBatsman
                        ) as RecyclerView).getChildAt(0)
                    bowlerView =
                        adapter1stInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle1stInn),
                            0,
                            R.id.tvBowler
                        )
                }
            }

            2 -> {
                if (this::adapter2ndInn.isInitialized) {
                    // Unlike tabs 1, 3 and 4, the nullable cast here gives a null view when the
                    // row or list is not found, rather than throwing.
                    ballView = (adapter2ndInn.getViewByPosition(
                        findViewById<RecyclerView>(R.id.recycle2ndInn),
                        0,
                        R.id.recycleBalls
                    ) as RecyclerView?)?.getChildAt(0)

                    batsmanView =
                        (adapter2ndInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle2ndInn),
                            0,
                            R.id.recycleBatsman
                        ) as RecyclerView?)?.getChildAt(0)

                    bowlerView =
                        adapter2ndInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle2ndInn),
                            0,
                            R.id.tvBowler
                        )
                }
            }

            3 -> {
                if (this::adapter3rdInn.isInitialized) {
                    ballView =
                        (adapter3rdInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle3rdInn),
                            0,
                            R.id.recycleBalls
                        ) as RecyclerView).getChildAt(0)
                    batsmanView =
                        (adapter3rdInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle3rdInn),
                            0,
                            R.id.recycleBatsman
                        ) as RecyclerView).getChildAt(0)
                    bowlerView =
                        adapter3rdInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle3rdInn),
                            0,
                            R.id.tvBowler
                        )
                }
            }

            4 -> {
                if (this::adapter4thInn.isInitialized) {
                    ballView =
                        (adapter4thInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle4thInn),
                            0,
                            R.id.recycleBalls
                        ) as RecyclerView).getChildAt(0)
                    batsmanView =
                        (adapter4thInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle4thInn),
                            0,
                            R.id.recycleBatsman
                        ) as RecyclerView).getChildAt(0)
                    bowlerView =
                        adapter4thInn.getViewByPosition(
                            findViewById<RecyclerView>(R.id.recycle4thInn),
                            0,
                            R.id.tvBowler
                        )
                }
            }
        }

        // The views are captured before this delay. displayBallHelp runs one second later on the
        // looper of the calling thread, which is what a no-argument Handler binds to.
        Handler().postDelayed({
            displayBallHelp()
        }, 1000)
    }

}
