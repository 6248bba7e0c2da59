/*
 * Loads one match's scorecard from the server and lets the user rewrite it in place. Each innings'
 * overs are fetched one after another in inning order into one of four lists, and then the scoring
 * tables are fetched and written to the local database. Ball, batsman and bowler edits go to
 * picker screens under request codes. onActivityResult, sometimes after a confirmation dialog,
 * applies each result to the in-memory over list, the database rows and the changeData log
 * together. Match-info edits are posted at once through updateMatchInfo, which then reloads the
 * summary. Publish regenerates scorecard data in the background and then either returns the log to
 * the caller (live match) or opens a preview whose OK result syncs the local tables and the log to
 * the server.
 */
package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.RadioButton
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.insights.FilterDialogFragmentKt
import com.norvirex.norvirex.matches.MatchOfficialSelectionActivity
import com.norvirex.norvirex.matches.MatchTeamActivity
import com.norvirex.norvirex.matches.ResumeLiveScoreManager
import com.norvirex.norvirex.model.BallByBallExtendedCommentary
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.BattingDuration
import com.norvirex.norvirex.model.FallOfWicket
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.Ground
import com.norvirex.norvirex.model.Match
import com.norvirex.norvirex.model.MatchInning
import com.norvirex.norvirex.model.MatchNote
import com.norvirex.norvirex.model.MatchOfficials
import com.norvirex.norvirex.model.MatchOverSummary
import com.norvirex.norvirex.model.MatchScore
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.OverCommentaryData
import com.norvirex.norvirex.model.Partnership
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.PlayerBattingInfo
import com.norvirex.norvirex.model.PlayerBowlingInfo
import com.norvirex.norvirex.model.PlayerDetail
import com.norvirex.norvirex.model.PlayingSquad
import com.norvirex.norvirex.model.Team
import com.norvirex.norvirex.search.CityGroundSearchActivityKt
import com.norvirex.norvirex.tournament.MapRoundsGroupsActivityKt
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_scoreboard_edit.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Edits a finished or live match's scorecard ball by ball: the overs of each innings (their balls,
 * batsmen and bowler), the match info (ground, ball type, round, captains, keepers) and officials.
 * Each change is logged in changeData and stored in the local database; Publish regenerates the
 * scorecard, shows its preview and, once published there, sends it to the server.
 */
class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {

    /**
     * Read from the "match_id" extra in onCreate and defaults to 0 when the extra is missing.
     * Every API request, database delete, swap, update and sync read in this class is keyed on it.
     * loadMatchOfficials sends nothing when it is negative.
     */
    internal var matchId: Int = 0
    /**
     * Set by showMatchDetails from "tournament_id". A value above 0 shows the round/group row and
     * makes scorer true. It is also passed to the officials, ground and round pickers.
     */
    private var tournamentId: Int = 0
    /**
     * Taken from the "match_inning" extra and only passed on to ScoreboardGenerateManager when
     * publishing.
     */
    private var matchInning: Int = 0
    /**
     * Result text from the "extra_match_result" extra. onCreate shows it in tvWinBy as given and
     * never refreshes it.
     */
    private var matchResult: String = ""
    /**
     * Shown ground name, set by showMatchDetails. It is sent as "ground_name" by updateMatchInfo
     * and used as the old name in the ground-change log entry. An editState result overwrites it
     * only when the picked ground has id 0.
     */
    private var groundName: String = ""
    /**
     * Progress dialog opened by loadScoreCard. It is closed by whichever callback ends that load:
     * an error, summary mode, no innings found, a commentary failure, or the scoring-data response
     * in getSyncScoringRequest. Each loadScoreCard call assigns a new dialog to this field.
     */
    lateinit var dialog: Dialog
    /**
     * Server ids of the two teams after showMatchDetails has ordered them so that teamAId is
     * team1Id's side when the ids match. The captain checks and the updateMatchInfo body use them.
     */
    private var teamAId: Int = 0
    private var teamBId: Int = 0
    /**
     * City, round and ground ids read by showMatchDetails with optInt, so a missing key gives 0.
     * The pickers receive them, and cityId and groundId are sent back by updateMatchInfo.
     */
    private var cityId: Int = 0
    private var roundId: Int = 0
    private var groundId = 0
    /**
     * From "extra_is_live" in onCreate. When true, saveScorecardData rewrites only the ball rows
     * and the load opens currentInning. Publish and back return changeData as the activity result
     * instead of opening the preview, and log titles use the last ball's label.
     */
    private var liveMatch: Boolean = false
    /** Whether the user may edit every ball and the match info (a tournament match, or not a captain). */
    private var scorer = false
    /**
     * From "current_inning", read only for a live match. getSyncScoringRequest opens this innings
     * and setShowcaseViews anchors the guides in it instead of the last loaded innings.
     */
    private var currentInning: Int = 0
    /**
     * Player ids read by showMatchDetails, or 0 when the captain or keeper info is absent. The
     * captain checks compare them with myId. After the team screen returns they are compared with
     * fresh database values and replaced only by new ids above 0.
     */
    private var teamACaptainId: Int = 0
    private var teamBCaptainId: Int = 0
    private var teamAWicketKeeperId: Int = 0
    private var teamBWicketKeeperId: Int = 0
    /**
     * Set from the picker result by the confirmation dialogs, "extra_old_player" here and
     * "Selected Player" for newPlayer. handleBatsmanChange, handleBowlerChange and
     * updateBallsBowler read them when the user confirms, so they hold the last picked pair until
     * the next pick.
     */
    private var oldPlayer: Player? = null
    private var newPlayer: Player? = null
    /**
     * The ball being edited: ball index (editBallPosition), over index (editBallParentPosition)
     * and innings (editBallInnings).
     */
    private var editBallInnings: Int = 0
    /**
     * All three are written only by showEditBallDialog. They are read after the chooser or the
     * delete alert returns, by onApplyFilter and deleteEditedBall. The positions index the balls
     * of one over in the overDataNthInn list that editBallInnings selects.
     */
    private var editBallPosition: Int = 0
    private var editBallParentPosition: Int = 0
    /**
     * Count of innings found. It is set in onCreate from the passed list and again in
     * loadScoreCard from the server's list, and it is handed to ScoreboardGenerateManager on
     * publish.
     */
    var matchInningsSize: Int = 0

    /**
     * Each adapter is created by its setup method only when that innings has at least one over.
     * Code that calls notifyDataSetChanged on one therefore relies on that innings having loaded
     * overs. setShowcaseViews checks isInitialized before touching them.
     */
    internal lateinit var adapter1stInn: OverEditScorecardAdapterKt
    internal lateinit var adapter2ndInn: OverEditScorecardAdapterKt
    internal lateinit var adapter3rdInn: OverEditScorecardAdapterKt
    internal lateinit var adapter4thInn: OverEditScorecardAdapterKt
    /**
     * The ball saved by showEditBallDialog. onApplyFilter's edit choice reopens it through
     * openEditBall. As a lateinit property, reading it before any chooser has been shown throws.
     */
    private lateinit var editBall: OverBall
    /**
     * Used to parse each over in getCommentaryApi, which replaces the instance on every response.
     * syncScoreAfterEdit uses it to turn the sync payload into a JsonObject.
     */
    private var gson: Gson = Gson()

    /**
     * Team names from the "team_A" and "team_B" extras. An innings header shows team1 when the
     * innings' teamId equals team1Id and team2 otherwise. Captain and keeper log entries append
     * them in parentheses.
     */
    internal var team1: String = ""
    internal var team2: String = ""
    /**
     * Team ids from the "teamId_A" and "teamId_B" extras. showMatchDetails orders the server's
     * teams by team1Id, and the captain and keeper lookups after the team screen use both ids.
     */
    private var team1Id: Int = 0
    private var team2Id: Int = 0
    /**
     * Id of the signed-in user, set in onCreate before any load starts and -1 until then.
     * Comparing it with the captain ids decides scorer and the per-team edit checks.
     */
    private var myId: Int = -1

    /**
     * Ball type text from the server, shown underlined. setBallType logs the old value before
     * replacing it, and updateMatchInfo sends it as "ball_type".
     */
    private var ballType: String = ""

    /** One list per innings (1 to 4). */
    private var overData1stInn = ArrayList<OverCommentaryData>()
    /**
     * Each entry is one over holding its balls, batsmen and bowlers. getCommentaryApi clears and
     * refills a list when its innings loads. Every edit changes the entries in place and then
     * calls notifyDataSetChanged on that innings' adapter.
     */
    private var overData2ndInn = ArrayList<OverCommentaryData>()
    private var overData3rdInn = ArrayList<OverCommentaryData>()
    private var overData4thInn = ArrayList<OverCommentaryData>()
    /**
     * Innings still to load, sorted by inning. getCommentaryApi removes the head after each
     * innings is bound. For a normal match the list is empty once loading ends, while a super-over
     * match stops with innings 2 still in it.
     */
    internal var listMatchInning = ArrayList<MatchInning>()
    /**
     * From "extra_is_super_over". Any non-zero value stops getCommentaryApi after the second
     * innings, and innings 3 and 4 are then neither requested nor bound.
     */
    private var superOver = 0

    /**
     * Request codes: one to four change an over's bowler (innings 1 to 4), five to eight a
     * batsman, nine to twelve edit a ball, thirteen the preview.
     */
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
    /** Request codes of the officials, round/group, team (captains and keepers) and ground screens. */
    private val activityResultCode: Int = 14
    private val overLimit: Int = 15
    private val captainsRequestCode: Int = 16
    private val editState: Int = 17

    /** Title/detail entries describing the edits made to the scorecard. */
    private var changeData: JSONArray = JSONArray()
    /**
     * Null until the first non-empty officials response. setupMatchOfficials replaces it with a
     * new adapter on every such response.
     */
    private var matchOfficialAdapter: MatchOfficialsListAdapter? = null
    /**
     * Officials shown in the officials list. loadMatchOfficials clears and refills this same list
     * on each response.
     */
    private val matchOfficials = ArrayList<MatchOfficials>()
    /**
     * The guide currently shown, or null before the first one. Every show method hides the
     * previous guide before replacing it, so at most one guide is visible at a time.
     */
    private var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * Anchors for the guides, found by setShowcaseViews in the first over row of the chosen
     * innings. They stay null, or keep older values, when that innings has no adapter, and the
     * guide methods return early on a null anchor.
     */
    private var ballView: View? = null
    private var batsmanView: View? = null
    private var bowlerView: View? = null
    /**
     * The live match's last ball, read from the database in onCreate. When it is set,
     * getBallLabelOrNow uses its ball label as the title of log entries that don't belong to one
     * ball.
     */
    var lastBall: BallStatistics? = null

    /**
     * Requests the officials for matchId and rebuilds the officials list from the response. An
     * error response is only logged and leaves the list unchanged.
     */
    fun loadMatchOfficials() {
        // Only a negative id stops the request. The default id 0 still sends one.
        if (matchId < 0) {
            return
        }

        ApiCallManager.enqueue("create_official",
            NorviRex.apiClient.getMatchOfficial(Utils.udid(this),
                NorviRex.getApp().accessToken, matchId),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d("err $err")
                        return
                    }
                    // When err is null the response is taken to be non-null, and its data to be a
                    // JSON array of official objects.
                    val data = response!!.data as JsonArray
                    Logger.d("JSON $data")
                    try {
                        // The list is emptied and the adapter notified before parsing starts. A
                        // JSONException part-way through therefore leaves the list empty or
                        // holding only the officials parsed so far.
                        matchOfficials.clear()
                        matchOfficialAdapter?.notifyDataSetChanged()
                        // The Gson array is turned into an org.json array through its string form,
                        // because MatchOfficials is built from a JSONObject.
                        val officialsArray = JSONArray(data.toString())
                        // For an empty array the list ends up empty and setupMatchOfficials is
                        // not called; the current adapter is only notified of the cleared list.
                        if (officialsArray.length() > 0) {
                            for (i in 0 until officialsArray.length()) {
                                val official =
                                    MatchOfficials(officialsArray.optJSONObject(i))
                                matchOfficials.add(official)
                            }

                            // A new adapter is built and attached on each non-empty response
                            // instead of notifying the existing one.
                            setupMatchOfficials()

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }

            }
        )
    }

    /**
     * With isSummary false, rebuilds listMatchInning from both teams' innings and starts the
     * per-innings commentary chain. With true, it only refreshes the match info and officials. The
     * round, officials and match-info updates use summary mode. In both modes showMatchDetails and
     * loadMatchOfficials run after the branch.
     */
    fun loadScoreCard(isSummary: Boolean) {

        // The dialog is closed here only on error, in summary mode or when no innings are found.
        // In full mode this method leaves it open after handing off to getCommentaryApi.
        dialog = Utils.showProgress(this,true)
        ApiCallManager.enqueue(
            "get_score_card",
            NorviRex.apiClient.getScorecard(Utils.udid(this),
                NorviRex.getApp().accessToken, matchId),
            object : CallbackAdapter() {

                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // A request error closes the dialog and returns. The over lists and the match
                    // info keep their earlier contents.
                    if (err != null) {
                        Logger.d("err $err")
                        Utils.hideProgress(dialog)
                        return
                    }

                    val data: JsonObject = response?.data as JsonObject
                    Logger.d("getMatchDetail $data")
                    try {
                        val jsonObject = JSONObject(data.toString())
                        if (!isSummary) {
                            // getJSONObject throws a JSONException when either team object is
                            // missing, and the catch below only prints it.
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
                                    // MatchInning is given the server's team name. The teamA or
                                    // teamB field is then set from the intent names, so each
                                    // innings records which side of the intent it came from.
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
                            // Both teams' innings are merged and sorted by inning number, so the
                            // chain runs 1, 2, 3, 4. Example: team A has innings 1 and 3 and team
                            // B has 2 and 4, giving the order A1, B2, A3, B4.
                            listMatchInning.clear()
                            listMatchInning.addAll(listFirstBatting)
                            listMatchInning.addAll(listSecondBatting)

                            listMatchInning.sortWith(compareBy { it.inning })
                            if (listMatchInning.size > 0) {
                                // Only the head innings is requested here. getCommentaryApi
                                // requests each next innings from its own callback, so the loads
                                // run one at a time and in inning order.
                                matchInningsSize = listMatchInning.size

                                getCommentaryApi(listMatchInning[0])
                            } else {
                                Utils.hideProgress(dialog)
                            }
                        }else{
                            Utils.hideProgress(dialog)
                        }
                        // Runs in both modes, in this same callback, right after the commentary
                        // request is only enqueued. It fills the match-info panel and sets scorer
                        // and the captain ids from this response.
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
        // Picks the guide anchors from the first over row (adapter position 0) of the given
        // innings: its first ball, its first batsman and the bowler label. Innings 2 casts with
        // as?, so a missing row gives null there. Innings 1, 3 and 4 cast with as, which throws if
        // getViewByPosition returns null.
        Logger.d("getShowCaseViews $currentTab")


        when (currentTab) {
            1 -> {
                if (this::adapter1stInn.isInitialized) {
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

        // The ball guide starts 1000 ms after this call, and displayBallHelp waits another 600 ms,
        // so it appears about 1.6 s after the anchors are picked.
        Handler().postDelayed({
            displayBallHelp()
        }, 1000)
    }

    /**
     * Title for log entries that aren't tied to one ball, such as captain, keeper, ground and
     * ball-type changes. A live match with a known last ball gives the ball label string. Any
     * other case gives the current date and time from Utils.
     */
    fun getBallLabelOrNow(): String {
        if (liveMatch && lastBall != null) {
            return getString(R.string.ball, lastBall!!.getBall())
        }

        return Utils.getMyCurrentDateTime()
    }

    /**
     * Undoes highlightInningsTab for one header by setting black or gray text on a white
     * background. Positions are the companion constants 0 to 4, and any other value changes
     * nothing.
     */
    fun styleInningsHeader(position: Int) {
        when (position) {
            MATCH_INFO_HEADER -> {
                val tvMatchInfoTitle = findViewById<TextView>(R.id.tvMatchInfoTitle)
                tvMatchInfoTitle.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black_text
                    )
                )
                val layMatchInfo = findViewById<RelativeLayout>(R.id.layMatchInfo)
                layMatchInfo.setBackgroundResource(R.color.white)
            }
            INNINGS_1_HEADER -> {
                val tv1stInnTeamName = findViewById<TextView>(R.id.tv1stInnTeamName)
                tv1stInnTeamName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val tv1stInnOvers = findViewById<TextView>(R.id.tv1stInnOvers)
                tv1stInnOvers.setTextColor(ContextCompat.getColor(this, R.color.gray_text))
                val tv1stInnScore = findViewById<TextView>(R.id.tv1stInnScore)
                tv1stInnScore.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val tv1stInnName = findViewById<TextView>(R.id.tv1stInnName)
                tv1stInnName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val lay1stInn = findViewById<RelativeLayout>(R.id.lay1stInn)
                lay1stInn.setBackgroundResource(R.color.white)
            }
            INNINGS_2_HEADER -> {
                val tv2ndInnTeamName = findViewById<TextView>(R.id.tv2ndInnTeamName)
                tv2ndInnTeamName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val tv2ndInnOvers = findViewById<TextView>(R.id.tv2ndInnOvers)
                tv2ndInnOvers.setTextColor(ContextCompat.getColor(this, R.color.gray_text))
                val tv2ndInnScore = findViewById<TextView>(R.id.tv2ndInnScore)
                tv2ndInnScore.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val tv2ndInnName = findViewById<TextView>(R.id.tv2ndInnName)
                tv2ndInnName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val lay2ndInn = findViewById<RelativeLayout>(R.id.lay2ndInn)
                lay2ndInn.setBackgroundResource(R.color.white)
            }
            INNINGS_3_HEADER -> {
                val tv3rdInnTeamName = findViewById<TextView>(R.id.tv3rdInnTeamName)
                tv3rdInnTeamName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val tv3rdInnOvers = findViewById<TextView>(R.id.tv3rdInnOvers)
                tv3rdInnOvers.setTextColor(ContextCompat.getColor(this, R.color.gray_text))
                val tv3rdInnScore = findViewById<TextView>(R.id.tv3rdInnScore)
                tv3rdInnScore.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val tv3rdInnName = findViewById<TextView>(R.id.tv3rdInnName)
                tv3rdInnName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val lay3rdInn = findViewById<RelativeLayout>(R.id.lay3rdInn)
                lay3rdInn.setBackgroundResource(R.color.white)
            }
            INNINGS_4_HEADER -> {
                val tv4thInnTeamName = findViewById<TextView>(R.id.tv4thInnTeamName)
                tv4thInnTeamName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val tv4thInnOvers = findViewById<TextView>(R.id.tv4thInnOvers)
                tv4thInnOvers.setTextColor(ContextCompat.getColor(this, R.color.gray_text))
                val tv4thInnScore = findViewById<TextView>(R.id.tv4thInnScore)
                tv4thInnScore.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val tv4thInnName = findViewById<TextView>(R.id.tv4thInnName)
                tv4thInnName.setTextColor(ContextCompat.getColor(this, R.color.black_text))
                val lay4thInn = findViewById<RelativeLayout>(R.id.lay4thInn)
                lay4thInn.setBackgroundResource(R.color.white)
            }
        }
    }

    /**
     * Opens the ball-type picker as an untitled dialog and passes it the current type. setBallType
     * is the method here that logs and saves a new type.
     */
    fun showBallTypeSelection() {
        val fm = supportFragmentManager
        val ballTimeAlert = BallTypeSelectionFragment.newInstance(ballType)
        ballTimeAlert.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        ballTimeAlert.show(fm, "fragment_alert")
    }

    /**
     * Replaces this match's locally stored scorecard with the rows in the given JSON, whose keys
     * are the table names from NorviRexContract. Every delete is keyed on matchId, so it must be
     * set before this is called; with the default 0 it targets match 0. Ball-by-ball rows are
     * always rewritten, the other tables only when the match is not live.
     */
    fun saveScorecardData(scorecard: JSONObject) {
        // All reads and writes run in one try. Any exception, from a JSON row or a database call,
        // stops the remaining steps and is only printed, and tables already replaced stay
        // replaced.
        try {
            var obj: JSONObject
            val ball = scorecard.optJSONArray(NorviRexContract.BallByBallStatistic.TABLE)
            // The ball rows are deleted even when the response has no ball array, so a missing key
            // leaves this match with no ball rows locally.
            NorviRex.getApp().database.deleteMatchdata(NorviRexContract.BallByBallStatistic.TABLE, matchId)
            if (ball != null) {
                // One ContentValues per JSON row is built through the BallStatistics model from
                // the row's string form, and all rows go in one insert call.
                val values = arrayOfNulls<ContentValues>(ball.length())
                for (j in 0 until ball.length()) {
                    val stas = ball.getJSONObject(j).toString()
                    values[j] = BallStatistics(stas).contentValuesAll
                }
                NorviRex.getApp().database.insert(
                    NorviRexContract.BallByBallStatistic.TABLE,
                    values
                )
            }



            if (!liveMatch) {


                // A missing array key gives null from optJSONArray. That table is then still
                // cleared below, if it is one of the cleared ones, but nothing is inserted.
                val match = scorecard.optJSONArray(NorviRexContract.MatchMaster.TABLE)
                val mPlayerBat = scorecard.optJSONArray(NorviRexContract.MatchPlayerBat.TABLE)
                val battingDuation = scorecard.optJSONArray(NorviRexContract.BattingDurations.TABLE)
                val mPlayerBall = scorecard.optJSONArray(NorviRexContract.MatchPlayerBowl.TABLE)
                val fow = scorecard.optJSONArray(NorviRexContract.FallOfWicket.TABLE)
                val mScore = scorecard.optJSONArray(NorviRexContract.MatchScore.TABLE)
                val partners = scorecard.optJSONArray(NorviRexContract.Partnership.TABLE)
                val squad = scorecard.optJSONArray(NorviRexContract.MatchPlayingSquad.TABLE)
                val uMaster = scorecard.optJSONArray(NorviRexContract.UserMaster.TABLE)
                val teamM = scorecard.optJSONArray(NorviRexContract.TeamMaster.TABLE)
                val note = scorecard.optJSONArray(NorviRexContract.MatchNote.TABLE)
                val overSummary = scorecard.optJSONArray(NorviRexContract.MatchOverSummary.TABLE)
                val ballByBallExtended =
                    scorecard.optJSONArray(NorviRexContract.BallByBallExtendedCommentary.TABLE)

                // Nine tables are cleared for this match before inserting. UserMaster,
                // MatchMaster, TeamMaster and the extended commentary table are only inserted
                // into, without a delete first.
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchScore.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchPlayingSquad.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchPlayerBat.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.BattingDurations.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchPlayerBowl.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.FallOfWicket.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.Partnership.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchNote.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchOverSummary.TABLE, matchId)

                // The pattern repeats for each table below: read the array, build one
                // ContentValues per row through that table's model class, and insert all of them
                // in one call.
                if (uMaster != null) {
                    val values = arrayOfNulls<ContentValues>(uMaster.length())
                    for (j in 0 until uMaster.length()) {
                        obj = uMaster.getJSONObject(j)
                        val player = Player(obj)
                        values[j] = player.contentValue
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.UserMaster.TABLE, values)
                }

                if (match != null) {
                    val values = arrayOfNulls<ContentValues>(match.length())
                    for (j in 0 until match.length()) {
                        obj = match.getJSONObject(j)

                        // Each parsed match row is also stored in ResumeLiveScoreManager.match, so
                        // after the loop that shared field holds the last row of the array.
                        ResumeLiveScoreManager.match = Match(obj)

                        values[j] = ResumeLiveScoreManager.match.contentValueAll
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.MatchMaster.TABLE, values)
                }
                //add data in battingdurations

                if (battingDuation != null) {
                    val values = arrayOfNulls<ContentValues>(battingDuation.length())
                    for (j in 0 until battingDuation.length()) {
                        obj = battingDuation.getJSONObject(j)
                        val battingDurations = BattingDuration(obj)
                        values[j] = battingDurations.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.BattingDurations.TABLE, values)
                }

                if (fow != null) {
                    val values = arrayOfNulls<ContentValues>(fow.length())
                    for (j in 0 until fow.length()) {
                        obj = fow.getJSONObject(j)
                        val fallOfWicket = FallOfWicket(obj)
                        values[j] = fallOfWicket.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.FallOfWicket.TABLE, values)
                }

                if (note != null) {
                    val values = arrayOfNulls<ContentValues>(note.length())
                    for (j in 0 until note.length()) {
                        obj = note.getJSONObject(j)
                        val matchNote = MatchNote(obj)
                        values[j] = matchNote.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.MatchNote.TABLE, values)
                }

                if (overSummary != null) {
                    val values = arrayOfNulls<ContentValues>(overSummary.length())
                    for (j in 0 until overSummary.length()) {
                        obj = overSummary.getJSONObject(j)
                        val matchOverSummary = MatchOverSummary(obj)
                        values[j] = matchOverSummary.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.MatchOverSummary.TABLE, values)
                }

                if (mScore != null) {
                    val values = arrayOfNulls<ContentValues>(mScore.length())
                    for (j in 0 until mScore.length()) {
                        obj = mScore.getJSONObject(j)
                        val matchScroce = MatchScore(obj)
                        values[j] = matchScroce.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.MatchScore.TABLE, values)
                }


                if (mPlayerBall != null) {
                    val values = arrayOfNulls<ContentValues>(mPlayerBall.length())
                    for (j in 0 until mPlayerBall.length()) {
                        obj = mPlayerBall.getJSONObject(j)
                        val ballplayerinfo = PlayerBowlingInfo(obj)
                        values[j] = ballplayerinfo.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.MatchPlayerBowl.TABLE, values)
                }

                if (partners != null) {
                    val values = arrayOfNulls<ContentValues>(partners.length())
                    for (j in 0 until partners.length()) {
                        obj = partners.getJSONObject(j)
                        val partnership = Partnership(obj)
                        values[j] = partnership.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.Partnership.TABLE, values)
                }

                if (squad != null) {
                    val values = arrayOfNulls<ContentValues>(squad.length())
                    for (j in 0 until squad.length()) {
                        obj = squad.getJSONObject(j)
                        val playingSquad = PlayingSquad(obj)
                        values[j] = playingSquad.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.MatchPlayingSquad.TABLE, values)
                }

                if (mPlayerBat != null) {
                    val values = arrayOfNulls<ContentValues>(mPlayerBat.length())
                    for (j in 0 until mPlayerBat.length()) {
                        obj = mPlayerBat.getJSONObject(j)
                        val playerInfo = PlayerBattingInfo(obj)
                        values[j] = playerInfo.contentValues
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.MatchPlayerBat.TABLE, values)
                }

                if (teamM != null) {
                    val values = arrayOfNulls<ContentValues>(teamM.length())
                    for (j in 0 until teamM.length()) {
                        obj = teamM.getJSONObject(j)
                        val team = Team(obj, true)
                        values[j] = team.contentValue
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.TeamMaster.TABLE, values)
                }

                if (ballByBallExtended != null) {
                    val values = arrayOfNulls<ContentValues>(ballByBallExtended.length())
                    for (j in 0 until ballByBallExtended.length()) {
                        obj = ballByBallExtended.getJSONObject(j)
                        val matchScroce = BallByBallExtendedCommentary(obj)
                        values[j] = matchScroce.contentValues
                    }
                    NorviRex.getApp().database.insert(
                        NorviRexContract.BallByBallExtendedCommentary.TABLE,
                        values
                    )
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rotates the arrow around its own centre with a linear speed. fillAfter keeps the end angle,
     * so showEditPanel (0 to 180) and hideAndResetPanel (180 to 0) leave it at 180 or back at 0
     * degrees.
     */
    fun animateRotation(durationMills: Int, from: Int, to: Int, view: ImageView) {
        val animate = RotateAnimation(
            from.toFloat(),
            to.toFloat(),
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animate.duration = durationMills.toLong()
        animate.fillAfter = true
        animate.interpolator = LinearInterpolator()
        view.startAnimation(animate)
    }

    /**
     * Header positions passed to styleInningsHeader through hideAndResetPanel. highlightInningsTab
     * compares the same numbers written as literals.
     */
    companion object {

        //parent position
        const val MATCH_INFO_HEADER = 0
        const val INNINGS_1_HEADER = 1
        const val INNINGS_2_HEADER = 2
        const val INNINGS_3_HEADER = 3
        const val INNINGS_4_HEADER = 4

    }

    /**
     * Binds innings 1: the adapter (only when the innings has overs), the header's team name,
     * score and overs, and a touch listener for the bowler label. Each call adds one more listener
     * to the same RecyclerView.
     */
    fun setupFirstInnings(matchInning: MatchInning) {
        if (overData1stInn.size > 0) {
            adapter1stInn = OverEditScorecardAdapterKt(R.layout.raw_over_edit_scorecard, overData1stInn, this, 1)
            findViewById<RecyclerView>(R.id.recycle1stInn).adapter = adapter1stInn
        }
        // An innings whose teamId differs from team1Id is labelled team2, whichever team it is.
        findViewById<TextView>(R.id.tv1stInnTeamName).text = if (matchInning.teamId == team1Id) team1 else team2
        findViewById<TextView>(R.id.tv1stInnScore).text = matchInning.scoreSummary
        findViewById<TextView>(R.id.tv1stInnOvers).text = matchInning.overSummary

        findViewById<RecyclerView>(R.id.recycle1stInn).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    R.id.tvBowler -> {

                        // check is match editable or not
                        if (!isScorer() && !matchesBowlerForType(overData1stInn[position].bowlers!![0].teamId)) {
                            // A non-scorer may only change a bowler when matchesBowlerForType
                            // accepts the teamId of the over's first bowler. Otherwise the
                            // no-rights bar is shown and nothing opens.
                            showBottomErrorBar(this@ScoreboardEditActivityKt, getString(R.string.error_edit_rights))
                        } else {
                            // The picker result comes back as ballTypeOne, and onActivityResult
                            // turns it into the bowler confirmation dialog. handleBowlerChange
                            // later reads "position" from the result intent to find the over.
                            Intent(this@ScoreboardEditActivityKt, ChangesPlayerActivityKt::class.java).apply {
                                putExtra("extra_player", overData1stInn.get(position).bowlers!!.get(0))
                                putExtra("teamId", overData1stInn.get(position).bowlers!!.get(0).teamId)
                                putExtra("match_id", matchId)
                                putExtra("extra_is_bowler_change", true)
                                putExtra("position", position)
                                startActivityForResult(this, ballTypeOne)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Appends one {title, detail} entry to changeData.
     */
    fun addLogEntry(title: String, detail: String) {
        val json = JSONObject()
        json.put("title", title)
        json.put("detail", detail)
        // Entries keep the order in which they were added. changeData is only appended to, so it
        // holds every change made since the screen opened, and publish, preview and back send the
        // whole array.
        changeData.put(json)
    }

    /**
     * Binds innings 2 like setupFirstInnings. Its bowler taps return under ballTypeTwo.
     */
    fun setupSecondInnings(matchInning: MatchInning) {
        if (overData2ndInn.size > 0) {
            adapter2ndInn = OverEditScorecardAdapterKt(R.layout.raw_over_edit_scorecard, overData2ndInn, this, 2)
            findViewById<RecyclerView>(R.id.recycle2ndInn).adapter = adapter2ndInn
        }
        findViewById<TextView>(R.id.tv2ndInnTeamName).text = if (matchInning.teamId == team1Id) team1 else team2
        findViewById<TextView>(R.id.tv2ndInnScore).text = matchInning.scoreSummary
        findViewById<TextView>(R.id.tv2ndInnOvers).text = matchInning.overSummary

        findViewById<RecyclerView>(R.id.recycle2ndInn).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    R.id.tvBowler -> {
                        // check is match editable or not
                        if (!isScorer() && !matchesBowlerForType(overData2ndInn[position].bowlers!![0].teamId)) {
                            showBottomErrorBar(this@ScoreboardEditActivityKt, getString(R.string.error_edit_rights))
                        } else {
                            Intent(this@ScoreboardEditActivityKt, ChangesPlayerActivityKt::class.java).apply {
                                putExtra("extra_player", overData2ndInn.get(position).bowlers!!.get(0))
                                putExtra("teamId", overData2ndInn.get(position).bowlers!!.get(0).teamId)
                                putExtra("match_id", matchId)
                                putExtra("extra_is_bowler_change", true)
                                putExtra("position", position)
                                startActivityForResult(this, ballTypeTwo)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Remembers the ball and where it sits, then shows a two-item chooser: index 0 edits and index
     * 1 deletes, and onApplyFilter receives the index. onBallClick calls it only for a scorer's
     * tap on an extra-type ball with no dismissed player.
     */
    fun showEditBallDialog(overBall: OverBall, pos: Int, parentPos: Int, parentInn: Int) {
        editBall = overBall
        editBallPosition = pos
        editBallParentPosition = parentPos
        editBallInnings = parentInn
        val filterPlayersData = ArrayList<FilterModel>()

        filterPlayersData.add(FilterModel(getString(R.string.title_edit_ball), false))
        filterPlayersData.add(FilterModel(getString(R.string.delete_ball), false))
        val filterDialog = FilterDialogFragmentKt.newInstance()
        filterDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        val args = Bundle()
        // The title uses the wide-ball string when extraTypeId is 1 and the no-ball string for
        // every other id, including the other ids isExtraBallType accepts.
        args.putString("dialog_title", getString(if (overBall.extraTypeId == 1) R.string.wide_ball else R.string.no_ball))
        args.putString("filterType", "")
        args.putParcelableArrayList("filter_data", filterPlayersData)
        args.putInt("selectedFilter", -1)

        filterDialog.arguments = args
        filterDialog.isCancelable = true
        val fm = this.supportFragmentManager
        filterDialog.show(fm, "fragment_alert")

    }

    /**
     * Binds innings 3 like the first two and also makes its header visible, so innings 3 appears
     * only once its commentary has loaded.
     */
    fun setupThirdInnings(matchInning: MatchInning, size: Int) {
        if (overData3rdInn.size > 0) {
            adapter3rdInn = OverEditScorecardAdapterKt(R.layout.raw_over_edit_scorecard, overData3rdInn, this, 3)
            findViewById<RecyclerView>(R.id.recycle3rdInn).adapter = adapter3rdInn
        }
        // The header is shown even when the innings has no overs and no adapter was made.
        findViewById<RelativeLayout>(R.id.lay3rdInn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv3rdInnTeamName).text = if (matchInning.teamId == team1Id) team1 else team2
        findViewById<TextView>(R.id.tv3rdInnScore).text = matchInning.scoreSummary
        findViewById<TextView>(R.id.tv3rdInnOvers).text = matchInning.overSummary

        findViewById<RecyclerView>(R.id.recycle3rdInn).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    R.id.tvBowler -> {
                        // check is match editable or not
                        if (!isScorer() && !matchesBowlerForType(overData3rdInn[position].bowlers!![0].teamId)) {
                            showBottomErrorBar(this@ScoreboardEditActivityKt, getString(R.string.error_edit_rights))
                        } else {
                            Intent(this@ScoreboardEditActivityKt, ChangesPlayerActivityKt::class.java).apply {
                                putExtra("extra_player", overData3rdInn.get(position).bowlers!!.get(0))
                                putExtra("teamId", overData3rdInn.get(position).bowlers!!.get(0).teamId)
                                putExtra("match_id", matchId)
                                putExtra("extra_is_bowler_change", true)
                                putExtra("position", position)
                                startActivityForResult(this, ballTypeThree)
                            }
                        }
                    }
                }
            }
        })
    }

    // Adds a change-log entry for every detail that differs between the old and the edited ball.
    fun logBallChanges(tempBall: OverBall, ball: OverBall) {

        // tempBall is the ball before the edit and ball the edited one. Each differing field adds
        // its own entry titled with the old ball's label, so one edit can add several entries.
        if (tempBall.run != ball.run) {
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_run_change_detail,
                    tempBall.run.toString(),
                    ball.run.toString()
                )
            )

        }


        // Extra runs use the same run-change text as plain runs, with old then new.
        if (tempBall.extraRun != ball.extraRun) {
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_run_change_detail,
                    tempBall.extraRun.toString(),
                    ball.extraRun.toString()
                )
            )

        }

        // Three cases, by whether each side is an extra (id above 0). Extra to extra logs both
        // codes. Plain to extra logs the old runs and the new code followed by "+runs". Extra to
        // plain logs the reverse. Example: a 1-run ball changed to an extra with 1 run logs "1"
        // against the code plus "+1". Any other pairing of different ids adds nothing.
        if (tempBall.extraTypeId != ball.extraTypeId) {
            if (tempBall.extraTypeId > 0 && ball.extraTypeId > 0) {
                addLogEntry(
                    getString(R.string.ball, tempBall.ball),
                    getString(
                        R.string.ball_extra_change_detail,
                        tempBall.extraTypeCode,
                        ball.extraTypeCode
                    )
                )
            } else if (tempBall.extraTypeId == 0 && ball.extraTypeId > 0) {
                addLogEntry(
                    getString(R.string.ball, tempBall.ball),
                    getString(
                        R.string.ball_run_extra_change_detail,
                        tempBall.run.toString(),
                        ball.extraTypeCode + "+" + ball.extraRun
                    )
                )
            } else if (tempBall.extraTypeId > 0 && ball.extraTypeId == 0) {

                addLogEntry(
                    getString(R.string.ball, tempBall.ball),
                    getString(
                        R.string.ball_extra_run_change_detail,
                        tempBall.extraTypeCode + "+" + tempBall.extraRun,
                        ball.run.toString()
                    )
                )
            }

        }

        // Both dismissal ids are read with !!, so neither may be null when they differ. The player
        // named is the old ball's dismissed player, looked up by id.
        if (tempBall.dismissTypeId != ball.dismissTypeId) {
            val newPlyr = NorviRex.getApp().database.getPlayerName(tempBall.dismissPlayerId)
            val dtNew = NorviRex.getApp().database.getDismissType(ball.dismissTypeId!!)
            val dtOld = NorviRex.getApp().database.getDismissType(tempBall.dismissTypeId!!)
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(R.string.ball_out_change_detail, newPlyr, dtNew.type, dtOld.type)
            )
        }

        // Both bowler ids are read with !!, so neither may be null when they differ. The new
        // bowler's name comes first and the old one second.
        if (tempBall.bowlerPlayerID != ball.bowlerPlayerID) {

            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_bowler_change_detail,
                    NorviRex.getApp().database.getPlayerName(ball.bowlerPlayerID!!),
                    NorviRex.getApp().database.getPlayerName(tempBall.bowlerPlayerID!!)
                )
            )
        }

        // The entry names only the new drop-catch fielder. A null id is looked up as 0.
        if (tempBall.dcPlayerId != ball.dcPlayerId) {

            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_drop_catch,
                    NorviRex.getApp().database.getPlayerName(ball.dcPlayerId ?: 0)
                )
            )
        }

        // Missed runs and their fielder share one entry, added when either changes. The new
        // fielder id is read with !!, so it must be non-null in that case.
        if (tempBall.missedRuns != ball.missedRuns || tempBall.fkRMPlayerID != ball.fkRMPlayerID) {
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_change_miss_run_with_fielder,
                    ball.missedRuns.toString(),
                    NorviRex.getApp().database.getPlayerName(ball.fkRMPlayerID!!)
                )
            )
        }

        // Saved runs and their fielder work the same way as missed runs, and the fielder id must
        // be non-null when an entry is added.
        if (tempBall.savedRuns != ball.savedRuns || tempBall.fkRSPlayerID != ball.fkRSPlayerID) {
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_change_save_run_with_fielder,
                    ball.savedRuns.toString(),
                    NorviRex.getApp().database.getPlayerName(ball.fkRSPlayerID!!)
                )
            )
        }

        // New striker first, old second. The new id is read with !!, while a null old id is looked
        // up as 0.
        if (tempBall.sbPlayerID != ball.sbPlayerID) {

            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_striker_change_detail,
                    NorviRex.getApp().database.getPlayerName(ball.sbPlayerID!!),
                    NorviRex.getApp().database.getPlayerName(tempBall.sbPlayerID ?: 0)
                )
            )
        }
    }

    /**
     * Binds innings 4 like setupThirdInnings. Its bowler taps return under ballTypeFour.
     */
    fun bind4thInning(innings: MatchInning) {

        if (overData4thInn.size > 0) {

            adapter4thInn =
                OverEditScorecardAdapterKt(
                    R.layout.raw_over_edit_scorecard,
                    overData4thInn,
                    this,
                    4
                )

            findViewById<RecyclerView>(R.id.recycle4thInn).adapter = adapter4thInn

        }

        // The innings 4 header becomes visible even when there are no overs to list.
        findViewById<RelativeLayout>(R.id.lay4thInn).visibility = View.VISIBLE


        findViewById<TextView>(R.id.tv4thInnTeamName).text =
            if (innings.teamId == team1Id) team1 else team2
        findViewById<TextView>(R.id.tv4thInnScore).text =
            innings.scoreSummary
        findViewById<TextView>(R.id.tv4thInnOvers).text =
            innings.overSummary

        findViewById<RecyclerView>(R.id.recycle4thInn).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, pos: Int) {

            }

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)

                if (view!!.id == R.id.tvBowler) {

                    // The same rights check as the other innings: non-scorers need
                    // matchesBowlerForType to accept the first bowler's teamId, and otherwise the
                    // method returns after the error bar.
                    if (!isScorer() && !matchesBowlerForType(overData4thInn[position].bowlers!![0].teamId)) {
                        showBottomErrorBar(this@ScoreboardEditActivityKt, getString(R.string.error_edit_rights))
                        return
                    }

                    val intent = Intent(this@ScoreboardEditActivityKt, ChangesPlayerActivityKt::class.java)

                    intent.putExtra("extra_player",  overData4thInn[position].bowlers!![0])
                    intent.putExtra("teamId", overData4thInn[position].bowlers!![0].teamId)
                    intent.putExtra("match_id", matchId)
                    intent.putExtra("extra_is_bowler_change", true)
                    intent.putExtra("position", position)

                    startActivityForResult(intent, ballTypeFour)
                }
            }
        })
    }

    // Applies a batsman change to the innings selected by ballType: the new batsman's balls are
    // parked under id -1, the old batsman's balls move to the new one, then the parked ones move back.
    fun handleBatsmanChange(ballType: Int, intent: Intent?) {
        intent!!.extras?.getInt("position")
        intent.extras?.getInt("extra_parent_position")

        // The ballType parameter is the request code five to eight, which picks the innings. Both
        // players come from the fields that showBatsmanChangeDialog set before the user confirmed.
        val oldBatsmanId = oldPlayer?.pkPlayerId
        val oldBatsmanName = oldPlayer?.name

        // One overall entry per batsman change, written before the lists are touched, with the new
        // name first and the old one second.
        addLogEntry(getString(R.string.overall), getString(R.string.batsman_change_detail, newPlayer?.name, oldBatsmanName))

        when (ballType) {
            ballTypeFive -> {
                for (i in overData1stInn.indices) {
                    for (j in overData1stInn[i].batsmen!!.indices) {
                        Logger.d("i - $i J - $j id ${overData1stInn[i].batsmen!![j].playerId} old id $oldBatsmanId")
                        // A three-step swap across the whole innings. Example: old id 10, new id
                        // 20. The first pass turns 20 into -1 and then 10 into 20. The second pass
                        // turns -1 into 10. Without the -1 step, rows renamed from 10 to 20 could
                        // not be told apart from the new player's own rows.
                        when (overData1stInn[i].batsmen!![j].playerId) {
                            newPlayer?.pkPlayerId -> {
                                overData1stInn[i].batsmen!![j].edited = true
                                overData1stInn[i].batsmen!![j].playerId = -1
                                overData1stInn[i].batsmen!![j].playerName = ""
                            }
                        }
                        if (overData1stInn[i].batsmen!![j].playerId == oldBatsmanId) {
                            overData1stInn[i].batsmen!![j].edited = true
                            overData1stInn[i].batsmen!![j].playerId = newPlayer?.pkPlayerId
                            overData1stInn[i].batsmen!![j].playerName = newPlayer?.name
                        }
                    }
                }
                // The second pass gives the parked rows the old batsman's id and name. Every row
                // touched in either pass is flagged edited.
                for (i in overData1stInn.indices) {
                    for (j in overData1stInn[i].batsmen!!.indices) {
                        when (overData1stInn[i].batsmen!![j].playerId) {
                            -1 -> {
                                overData1stInn[i].batsmen!![j].edited = true
                                overData1stInn[i].batsmen!![j].playerId = oldBatsmanId
                                overData1stInn[i].batsmen!![j].playerName = oldBatsmanName
                            }
                        }
                    }
                }
                // The list was tapped, so the adapter exists. The database calls below repeat the
                // park, rename and restore steps with -1 as the parked id and null ids as 0, using
                // the team id of the first ball of the first over and inning 1.
                adapter1stInn.notifyDataSetChanged()

                // Update the batting batsman in db to match balls changed
                NorviRex.getApp().database.swapBatsman(matchId, overData1stInn[0].balls!![0].teamId, newPlayer?.pkPlayerId ?: 0, -1, 1)
                NorviRex.getApp().database.swapBatsman(matchId, overData1stInn[0].balls!![0].teamId, oldBatsmanId ?: 0, newPlayer?.pkPlayerId ?: 0, 1)
                NorviRex.getApp().database.swapBatsman(matchId, overData1stInn[0].balls!![0].teamId, -1, oldBatsmanId ?: 0, 1)
            }

            // Innings 2 applies the same swap, then notifies adapter2ndInn and makes the database
            // calls with inning 2.
            ballTypeSix -> {
                for (i in overData2ndInn.indices) {
                    for (j in overData2ndInn[i].batsmen!!.indices) {
                        when (overData2ndInn[i].batsmen!![j].playerId) {
                            newPlayer?.pkPlayerId -> {
                                overData2ndInn[i].batsmen!![j].edited = true
                                overData2ndInn[i].batsmen!![j].playerId = -1
                                overData2ndInn[i].batsmen!![j].playerName = ""
                            }
                        }
                        if (overData2ndInn[i].batsmen!![j].playerId == oldBatsmanId) {
                            overData2ndInn[i].batsmen!![j].edited = true
                            overData2ndInn[i].batsmen!![j].playerId = newPlayer?.pkPlayerId
                            overData2ndInn[i].batsmen!![j].playerName = newPlayer?.name
                        }
                    }
                }

                for (i in overData2ndInn.indices) {
                    for (j in overData2ndInn[i].batsmen!!.indices) {
                        when (overData2ndInn[i].batsmen!![j].playerId) {
                            -1 -> {
                                overData2ndInn[i].batsmen!![j].edited = true
                                overData2ndInn[i].batsmen!![j].playerId = oldBatsmanId
                                overData2ndInn[i].batsmen!![j].playerName = oldBatsmanName
                            }
                        }
                    }
                }
                adapter2ndInn.notifyDataSetChanged()

                // Update the batting batsman in db to match balls changed
                NorviRex.getApp().database.swapBatsman(matchId, overData2ndInn[0].balls!![0].teamId, newPlayer?.pkPlayerId ?: 0, -1, 2)
                NorviRex.getApp().database.swapBatsman(matchId, overData2ndInn[0].balls!![0].teamId, oldBatsmanId ?: 0, newPlayer?.pkPlayerId ?: 0, 2)
                NorviRex.getApp().database.swapBatsman(matchId, overData2ndInn[0].balls!![0].teamId, -1, oldBatsmanId ?: 0, 2)
            }

            // Innings 3 applies the same swap, with the database calls for inning 3.
            ballTypeSeven -> {
                for (i in overData3rdInn.indices) {
                    for (j in overData3rdInn[i].batsmen!!.indices) {
                        when (overData3rdInn[i].batsmen!![j].playerId) {
                            newPlayer?.pkPlayerId -> {
                                overData3rdInn[i].batsmen!![j].edited = true
                                overData3rdInn[i].batsmen!![j].playerId = -1
                                overData3rdInn[i].batsmen!![j].playerName = ""
                            }
                        }
                        if (overData3rdInn[i].batsmen!![j].playerId == oldBatsmanId) {
                            overData3rdInn[i].batsmen!![j].edited = true
                            overData3rdInn[i].batsmen!![j].playerId = newPlayer?.pkPlayerId
                            overData3rdInn[i].batsmen!![j].playerName = newPlayer?.name
                        }
                    }
                }
                for (i in overData3rdInn.indices) {
                    for (j in overData3rdInn[i].batsmen!!.indices) {
                        when (overData3rdInn[i].batsmen!![j].playerId) {
                            -1 -> {
                                overData3rdInn[i].batsmen!![j].edited = true
                                overData3rdInn[i].batsmen!![j].playerId = oldBatsmanId
                                overData3rdInn[i].batsmen!![j].playerName = oldBatsmanName
                            }
                        }
                    }
                }
                adapter3rdInn.notifyDataSetChanged()

                // Update the batting batsman in db to match balls changed
                NorviRex.getApp().database.swapBatsman(matchId, overData3rdInn[0].balls!![0].teamId, newPlayer?.pkPlayerId ?: 0, -1, 3)
                NorviRex.getApp().database.swapBatsman(matchId, overData3rdInn[0].balls!![0].teamId, oldBatsmanId ?: 0, newPlayer?.pkPlayerId ?: 0, 3)
                NorviRex.getApp().database.swapBatsman(matchId, overData3rdInn[0].balls!![0].teamId, -1, oldBatsmanId ?: 0, 3)
            }

            // Innings 4 applies the same swap, with the database calls for inning 4.
            ballTypeEight -> {
                for (i in overData4thInn.indices) {
                    for (j in overData4thInn[i].batsmen!!.indices) {
                        when (overData4thInn[i].batsmen!![j].playerId) {
                            newPlayer?.pkPlayerId -> {
                                overData4thInn[i].batsmen!![j].edited = true
                                overData4thInn[i].batsmen!![j].playerId = -1
                                overData4thInn[i].batsmen!![j].playerName = ""
                            }
                        }
                        if (overData4thInn[i].batsmen!![j].playerId == oldBatsmanId) {
                            overData4thInn[i].batsmen!![j].edited = true
                            overData4thInn[i].batsmen!![j].playerId = newPlayer?.pkPlayerId
                            overData4thInn[i].batsmen!![j].playerName = newPlayer?.name
                        }
                    }
                }
                for (i in overData4thInn.indices) {
                    for (j in overData4thInn[i].batsmen!!.indices) {
                        when (overData4thInn[i].batsmen!![j].playerId) {
                            -1 -> {
                                overData4thInn[i].batsmen!![j].edited = true
                                overData4thInn[i].batsmen!![j].playerId = oldBatsmanId
                                overData4thInn[i].batsmen!![j].playerName = oldBatsmanName
                            }
                        }
                    }
                }
                adapter4thInn.notifyDataSetChanged()

                // Update the batting batsman in db to match balls changed
                NorviRex.getApp().database.swapBatsman(matchId, overData4thInn[0].balls!![0].teamId, newPlayer?.pkPlayerId ?: 0, -1, 4)
                NorviRex.getApp().database.swapBatsman(matchId, overData4thInn[0].balls!![0].teamId, oldBatsmanId ?: 0, newPlayer?.pkPlayerId ?: 0, 4)
                NorviRex.getApp().database.swapBatsman(matchId, overData4thInn[0].balls!![0].teamId, -1, oldBatsmanId ?: 0, 4)
            }
        }
    }

    /**
     * Fills the match-info panel from the scorecard JSON and sets the fields that updateMatchInfo
     * sends back. It also decides scorer, which only ever turns from false to true across reloads.
     */
    fun showMatchDetails(jsonObject: JSONObject) {
        groundName = jsonObject.optString("ground_name")
        // Ground and city are shown as underlined HTML text. A missing key gives an empty string
        // from optString.
        findViewById<TextView>(R.id.tvGroundCity).text = Html.fromHtml(Utils.getUnderLineHtml(groundName) + ", " + Utils.getUnderLineHtml(jsonObject.optString("city_name")))

        ballType = jsonObject.optString("ball_type")
        findViewById<TextView>(R.id.tvBallType).text = Html.fromHtml(Utils.getUnderLineHtml(ballType))
        roundId = jsonObject.optInt("tournament_round_id")
        groundId = jsonObject.optInt("ground_id")
        tournamentId = jsonObject.optInt("tournament_id")
        cityId = jsonObject.optInt("city_id")

        //show round and group if only tournament exist
        if (tournamentId > 0) {
            findViewById<LinearLayout>(R.id.layRoundGroup).visibility = View.VISIBLE
            // Any tournament match makes the user a scorer, whatever their role.
            scorer = true
            if (!Utils.isEmptyString(jsonObject.optString("tournament_round_name"))) {
                findViewById<TextView>(R.id.tvRoundGroup).text = Html.fromHtml(Utils.getUnderLineHtml(jsonObject.optString("tournament_round_name")))
            } else {
                // if round is not added then add round and group
                findViewById<TextView>(R.id.tvRoundGroup).text = Html.fromHtml(getString(R.string.btn_title_add))
            }
        } else {
            findViewById<LinearLayout>(R.id.layRoundGroup).visibility = View.GONE
        }

        // optJSONObject returns null for a missing team, and the lines below call optInt on both
        // objects, so both must be present.
        var teamA = jsonObject.optJSONObject("team_a")
        var teamB = jsonObject.optJSONObject("team_b")

        teamAId = teamA.optInt("id")
        teamBId = teamB.optInt("id")
        //jo score add karaa hai uske teams uper aengi
        if (team1Id != teamAId) {
            // If team_a is not the intent's team1, the two objects trade places so that the A
            // fields describe team1Id's side. Example: team1Id 7, team_a id 9 and team_b id 7 give
            // teamAId 7 and teamBId 9 after the swap.
            teamA = jsonObject.optJSONObject("team_b")
            teamB = jsonObject.optJSONObject("team_a")

            teamAId = teamA.optInt("id")
            teamBId = teamB.optInt("id")
        }
        val captainA = teamA.optJSONObject("captain_info")
        val captainB = teamB.optJSONObject("captain_info")
        val wicketKeeperA = teamA.optJSONObject("wicket_keeper_info")
        val wicketKeeperB = teamB.optJSONObject("wicket_keeper_info")

        // Missing captain or keeper info gives id 0, which the team-screen result handling treats
        // as "none set".
        teamACaptainId = captainA?.optInt("player_id") ?: 0
        teamBCaptainId = captainB?.optInt("player_id") ?: 0
        teamAWicketKeeperId = wicketKeeperA?.optInt("player_id") ?: 0
        teamBWicketKeeperId = wicketKeeperB?.optInt("player_id") ?: 0
        findViewById<TextView>(R.id.tvCaptains).text = Html.fromHtml(Utils.getUnderLineHtml(captainA?.optString("player_name", "")) + ", " + Utils.getUnderLineHtml(captainB?.optString("player_name", "")))
        // Keeper names are joined with a comma when both are present. A single name is shown
        // alone, and when both are empty the set-keeper prompt is shown instead.
        var wktKeeper = ""
        if (!Utils.isEmptyString(wicketKeeperA?.optString("player_name", "")) && wicketKeeperA != null)
            wktKeeper = wicketKeeperA.optString("player_name", "")

        if (!Utils.isEmptyString(wicketKeeperB?.optString("player_name", ""))) {
            wktKeeper = if (wktKeeper.isNotBlank()) {
                wktKeeper + ", " + (wicketKeeperB?.optString("player_name", "") ?: "")
            } else {
                wicketKeeperB?.optString("player_name", "") ?: ""
            }
        }

        findViewById<TextView>(R.id.tvWicketKeepers).text = Html.fromHtml(if (Utils.isEmptyString(wktKeeper)) "<u>" + getString(R.string.set_keeper) + "</u>" else Utils.getUnderLineHtml(wktKeeper))
        // In a non-tournament match, a user who captains neither side becomes a scorer. Example:
        // myId 5 and teamACaptainId 5 keep scorer false, and the per-team checks then decide each
        // edit.
        if (!scorer) {
            scorer = (myId != teamACaptainId && myId != teamBCaptainId)
        }
    }

    /**
     * Shows the ball guide only once. The seen flag is saved as soon as the guide is scheduled,
     * and the info menu item clears the flag to show the guides again.
     */
    fun displayBallHelp() {
        val sp = PreferenceUtil.getInstance(this@ScoreboardEditActivityKt, AppConstants.APP_PREF)
        if ((sp.getBoolean("keyEditScoreHelp", false))) {
        } else {
            try {
                // ballView is read when the 600 ms delay ends, not when this is posted.
                Handler().postDelayed({ showEditBallGuide(ballView) }, 600)
                PreferenceUtil.getInstance(this@ScoreboardEditActivityKt, AppConstants.APP_PREF).putBoolean("keyEditScoreHelp", true)
            } catch (exception: java.lang.Exception) {
                exception.printStackTrace()
            }
        }
    }

    // Replaces the bowler of the selected over when allOver is true, otherwise every over
    // bowled by oldPlayer in that innings.
    fun handleBowlerChange(requestCode: Int, data: Intent?, allOver: Boolean) {
        // requestCode one to four picks the innings. posi is the over index from the result,
        // defaulting to 0. allOver is the checked state of the "this over" radio button, passed by
        // onEditOverConfirmClick.
        if (requestCode == ballTypeOne) {
            val posi = data!!.extras?.getInt("position") ?: 0
            if (allOver) {
                // Single-over change: the entry is titled with the over label and names the old
                // bowler, read before the next lines overwrite it.
                addLogEntry(
                    getString(R.string.over, overData1stInn[posi].over),
                    getString(R.string.change_bowler_tex, newPlayer?.name, overData1stInn[posi].bowlers!![0].playerName)
                )
                overData1stInn[posi].bowlers!![0].edited = true
                overData1stInn[posi].bowlers!![0].playerName = newPlayer?.name

                overData1stInn[posi].bowlers!![0].playerId = newPlayer?.pkPlayerId
                // Runs after the over's bowler is replaced. It moves every ball of that over to
                // newPlayer and saves each ball to the database.
                updateBallsBowler(1, posi)
                adapter1stInn.notifyDataSetChanged()
                //Update in DB
                NorviRex.getApp().database.changeBowlerForOver(matchId, 1, overData1stInn[posi].over!!.toInt(), newPlayer)
            } else {

                // Change across the innings: one entry under the all-over title, naming the tapped
                // over's bowler as the old one.
                addLogEntry(
                    getString(R.string.all_over),
                    getString(
                        R.string.change_bowler_tex,
                        newPlayer?.name,
                        overData1stInn[posi].bowlers!![0].playerName
                    )
                )


                // Overs are matched on oldPlayer's id from the picker result. Each matching over
                // gets the new bowler and has its balls rewritten through updateBallsBowler.
                for ((index, over) in overData1stInn.withIndex()) {

                    if (over.bowlers!![0].playerId == oldPlayer?.pkPlayerId) {
                        overData1stInn[index].bowlers!![0].edited = true
                        overData1stInn[index].bowlers!![0].playerName = newPlayer?.name
                        overData1stInn[index].bowlers!![0].playerId = newPlayer?.pkPlayerId
                        updateBallsBowler(1, index)

                    }
                }
                adapter1stInn.notifyDataSetChanged()
                // The database change is made for the whole innings in one call.
                NorviRex.getApp().database.changeBowlerForInning(matchId, 1, oldPlayer, newPlayer)
            }
        } else if (requestCode == ballTypeTwo) {
            // Innings 2 follows the same two branches with overData2ndInn, adapter2ndInn and
            // inning 2.
            val posi = data!!.extras?.getInt("position") ?: 0
            if (allOver) {
                addLogEntry(
                    getString(R.string.over, overData2ndInn[posi].over),
                    getString(R.string.change_bowler_tex, newPlayer?.name, overData2ndInn[posi].bowlers!![0].playerName)
                )
                overData2ndInn[posi].bowlers!![0].edited = true
                overData2ndInn[posi].bowlers!![0].playerName = newPlayer?.name

                overData2ndInn[posi].bowlers!![0].playerId = newPlayer?.pkPlayerId
                updateBallsBowler(2, posi)
                adapter2ndInn.notifyDataSetChanged()
                //Update in DB
                NorviRex.getApp().database.changeBowlerForOver(matchId, 2, overData2ndInn[posi].over!!.toInt(), newPlayer)
            } else {

                addLogEntry(
                    getString(R.string.all_over),
                    getString(
                        R.string.change_bowler_tex,
                        newPlayer?.name,
                        overData2ndInn[posi].bowlers!![0].playerName
                    )
                )


                for ((index, over) in overData2ndInn.withIndex()) {

                    if (over.bowlers!![0].playerId == oldPlayer?.pkPlayerId) {
                        overData2ndInn[index].bowlers!![0].edited = true
                        overData2ndInn[index].bowlers!![0].playerName = newPlayer?.name
                        overData2ndInn[index].bowlers!![0].playerId = newPlayer?.pkPlayerId
                        updateBallsBowler(2, index)

                    }
                }
                adapter2ndInn.notifyDataSetChanged()
                NorviRex.getApp().database.changeBowlerForInning(matchId, 2, oldPlayer, newPlayer)
            }
        } else if (requestCode == ballTypeThree) {
            // Innings 3 follows the same two branches with inning 3.
            val posi = data!!.extras?.getInt("position") ?: 0
            if (allOver) {
                addLogEntry(
                    getString(R.string.over, overData3rdInn[posi].over),
                    getString(R.string.change_bowler_tex, newPlayer?.name, overData3rdInn[posi].bowlers!![0].playerName)
                )
                overData3rdInn[posi].bowlers!![0].edited = true
                overData3rdInn[posi].bowlers!![0].playerName = newPlayer?.name
                overData3rdInn[posi].bowlers!![0].playerId = newPlayer?.pkPlayerId
                updateBallsBowler(3, posi)
                adapter3rdInn.notifyDataSetChanged()
                //Update in DB
                NorviRex.getApp().database.changeBowlerForOver(matchId, 3, overData3rdInn[posi].over!!.toInt(), newPlayer)
            } else {

                addLogEntry(
                    getString(R.string.all_over),
                    getString(
                        R.string.change_bowler_tex,
                        newPlayer?.name,
                        overData3rdInn[posi].bowlers!![0].playerName
                    )
                )


                for ((index, over) in overData3rdInn.withIndex()) {

                    if (over.bowlers!![0].playerId == oldPlayer?.pkPlayerId) {
                        overData3rdInn[index].bowlers!![0].edited = true
                        overData3rdInn[index].bowlers!![0].playerName = newPlayer?.name
                        overData3rdInn[index].bowlers!![0].playerId = newPlayer?.pkPlayerId
                        updateBallsBowler(3, index)

                    }
                }
                adapter3rdInn.notifyDataSetChanged()
                NorviRex.getApp().database.changeBowlerForInning(matchId, 3, oldPlayer, newPlayer)
            }
        } else if (requestCode == ballTypeFour) {
            // Innings 4 follows the same two branches with inning 4.
            val posi = data!!.extras?.getInt("position") ?: 0
            if (allOver) {
                addLogEntry(
                    getString(R.string.over, overData4thInn[posi].over),
                    getString(R.string.change_bowler_tex, newPlayer?.name, overData4thInn[posi].bowlers!![0].playerName)
                )
                overData4thInn[posi].bowlers!![0].edited = true
                overData4thInn[posi].bowlers!![0].playerName = newPlayer?.name
                overData4thInn[posi].bowlers!![0].playerId = newPlayer?.pkPlayerId
                updateBallsBowler(4, posi)
                adapter4thInn.notifyDataSetChanged()
                //Update in DB
                NorviRex.getApp().database.changeBowlerForOver(matchId, 4, overData4thInn[posi].over!!.toInt(), newPlayer)
            } else {

                addLogEntry(
                    getString(R.string.all_over),
                    getString(
                        R.string.change_bowler_tex,
                        newPlayer?.name,
                        overData4thInn[posi].bowlers!![0].playerName
                    )
                )


                for ((index, over) in overData4thInn.withIndex()) {

                    if (over.bowlers!![0].playerId == oldPlayer?.pkPlayerId) {
                        overData4thInn[index].bowlers!![0].edited = true
                        overData4thInn[index].bowlers!![0].playerName = newPlayer?.name
                        overData4thInn[index].bowlers!![0].playerId = newPlayer?.pkPlayerId
                        updateBallsBowler(4, index)

                    }
                }
                adapter4thInn.notifyDataSetChanged()
                NorviRex.getApp().database.changeBowlerForInning(matchId, 4, oldPlayer, newPlayer)
            }
        }
    }

    /**
     * Builds a new officials adapter over matchOfficials and attaches it to the officials list.
     */
    fun setupMatchOfficials() {
        matchOfficialAdapter = MatchOfficialsListAdapter(
            com.norvirex.norvirex.R.layout.raw_match_official_list,
            matchOfficials,
            this
        )
        findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recyclerviewMatchOfficials).adapter =
            matchOfficialAdapter
    }

    /**
     * show dialog
     */
    fun showBatsmanChangeDialog(inningId: Int, data: Intent?) {
        // The picked pair is stored in fields before the dialog is built, because the confirm
        // button applies the change later through handleBatsmanChange, which reads these fields.
        newPlayer = data!!.extras?.getParcelable("Selected Player")
        oldPlayer = data.extras?.getParcelable("extra_old_player")
        val batsmanDialog = AlertDialog.Builder(this, com.norvirex.norvirex.R.style.CustomAlertDialogStyle)
        val inflater = this.layoutInflater
        val view = inflater.inflate(com.norvirex.norvirex.R.layout.raw_dialog_strike_change, null)
        batsmanDialog.setView(view)
        val dialog = batsmanDialog.create()
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false)
        val cv = view.findViewById<CardView>(com.norvirex.norvirex.R.id.card)
        val params = cv.layoutParams
        (params as FrameLayout.LayoutParams).setMargins(0, 0, 0, 0)

        // Both arrows are shown for a batsman change. The bowler dialog shows only ivArrow.
        val ivArrow = view.findViewById<ImageView>(R.id.ivArrow)
        val ivArrowBack = view.findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrowBack)
        ivArrow.visibility = View.VISIBLE
        ivArrowBack.visibility = View.VISIBLE

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = view.findViewById<TextView>(R.id.tvDesc)

        tvTitle.text = "${getString(com.norvirex.norvirex.R.string.title_change_batsman)}?"
        val spanString = ArrayList<String>()
        // Only names that are not null are highlighted in the description.
        oldPlayer?.name?.let { spanString.add(it) }
        newPlayer?.name?.let { spanString.add(it) }

        tvDesc.text = Utils.getSpanText(
            this, getString(
                com.norvirex.norvirex.R.string.msg_change_batsman,
                oldPlayer?.name, newPlayer?.name
            ), spanString
        )

        tvDesc.visibility = View.VISIBLE

        val viewBatsman1 = view.findViewById<View>(R.id.viewBatsman1)
        val viewBatsman2 = view.findViewById<View>(R.id.viewBatsman2)

        val iv1 = viewBatsman1.findViewById<ImageView>(R.id.imgPlayer)
        val iv2 = viewBatsman2.findViewById<ImageView>(R.id.imgPlayer)
        val tvName1 = viewBatsman1.findViewById<TextView>(R.id.tvPlayerName)
        val tvName2 = viewBatsman2.findViewById<TextView>(R.id.tvPlayerName)
        tvName1.text = oldPlayer?.name
        Utils.setImageFromUrl(
            this,
            oldPlayer?.photo,
            iv1,
            false,
            false,
            -1,
            false,
            null,
            "m",
            "user_profile/"
        )
        Utils.setImageFromUrl(
            this,
            newPlayer?.photo,
            iv2,
            false,
            false,
            -1,
            false,
            null,
            "m",
            "user_profile/"
        )
        tvName2.text = newPlayer?.name

        val btnNegative = view.findViewById<Button>(R.id.btnNegative)
        btnNegative.setOnClickListener {
            onDismissDialogClick(dialog, it)
        }

        val btnPositive = view.findViewById<Button>(R.id.btnPositive)
        btnPositive.text = getString(com.norvirex.norvirex.R.string.yes_confirm)
        // inningId here is the request code five to eight, which handleBatsmanChange uses to pick
        // the innings.
        btnPositive.setOnClickListener {
            onEditBallConfirmClick(dialog, this@ScoreboardEditActivityKt, inningId, data, it)
        }

        dialog.show()
    }

    /**
     * Sets every ball of one over to newPlayer's id, marks it edited and saves it. Innings 1 reads
     * the id with !!, so a null newPlayer throws there, while innings 2 to 4 fall back to 0.
     */
    fun updateBallsBowler(inning: Int, previousOverIdx: Int) {
        when (inning) {
            1 -> {
                for (idx in 0 until overData1stInn[previousOverIdx].balls!!.size) {
                    overData1stInn[previousOverIdx].balls!![idx].bowlerPlayerID = newPlayer?.pkPlayerId!!
                    overData1stInn[previousOverIdx].balls!![idx].isEdit = true
                    NorviRex.getApp().database.updateBallAfterChanges(overData1stInn[previousOverIdx].balls!![idx])
                }
            }

            2 -> {
                for (idx in 0 until overData2ndInn[previousOverIdx].balls!!.size) {
                    overData2ndInn[previousOverIdx].balls!![idx].bowlerPlayerID = newPlayer?.pkPlayerId ?: 0
                    overData2ndInn[previousOverIdx].balls!![idx].isEdit = true
                    NorviRex.getApp().database.updateBallAfterChanges(overData2ndInn[previousOverIdx].balls!![idx])
                }
            }

            3 -> {
                for (idx in 0 until overData3rdInn[previousOverIdx].balls!!.size) {
                    overData3rdInn[previousOverIdx].balls!![idx].bowlerPlayerID = newPlayer?.pkPlayerId ?: 0
                    overData3rdInn[previousOverIdx].balls!![idx].isEdit = true
                    NorviRex.getApp().database.updateBallAfterChanges(overData3rdInn[previousOverIdx].balls!![idx])
                }
            }

            4 -> {
                for (idx in 0 until overData4thInn[previousOverIdx].balls!!.size) {
                    overData4thInn[previousOverIdx].balls!![idx].bowlerPlayerID = newPlayer?.pkPlayerId ?: 0
                    overData4thInn[previousOverIdx].balls!![idx].isEdit = true
                    NorviRex.getApp().database.updateBallAfterChanges(overData4thInn[previousOverIdx].balls!![idx])
                }
            }
        }
    }

    /**
     * show showcase view for edit ball guide
     * @param anchorView view the guide points at
     */
    fun showEditBallGuide(anchorView: View?) {
        // No guide is shown when the innings had no row to anchor it.
        if (anchorView == null) {
            Logger.d("view null")
            return
        }

        if (showcaseViewBuilder != null)
            showcaseViewBuilder!!.hide()
        // A tap on the ball hides this guide and posts the batsman guide. A tap on the language
        // label reshows this guide. Both go through onBallsShowcaseClick.
        val listenerCricketPro =
            ShowcaseListener { id, clickedView ->
                onBallsShowcaseClick(this@ScoreboardEditActivityKt, anchorView, id, clickedView)
            }

        showcaseViewBuilder = ShowcaseViewBuilder(this, anchorView)
        showcaseViewBuilder!!
            .setShowcaseShape(0)
            .setTitle(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.title_edit_ball))
            .setDescription(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.edit_ball_detail))
            .setLanguage(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            .setHideOnTargetClick(anchorView.id, listenerCricketPro)
            .addClickListenerOnView(com.norvirex.norvirex.R.id.tvShowCaseLanguage, listenerCricketPro)
        showcaseViewBuilder!!.show()
    }

    /**
     * Loads the over commentary of the given innings, then continues with the next
     * innings in listMatchInning or requests the scoring data.
     *
     * @param matchInning the inning
     */
    fun getCommentaryApi(matchInning: MatchInning) {
        // The innings is named by team id and inning number, both sent as strings.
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
                            // The array may be null. A null or empty array leaves the innings with
                            // no overs, and its setup method then creates no adapter.
                            val response = baseResponse!!.getJsonArray()
                            Logger.d("getCommentary overs $response")
                            gson = Gson()
                            if (matchInning.inning == 1) {
                                overData1stInn.clear()
                                if (response != null && response.length() > 0) {
                                    for (i in 0 until response.length()) {
                                        val lastBall =
                                            gson.fromJson(
                                                response.get(i).toString(),
                                                OverCommentaryData::class.java
                                            )
                                        // Each parsed over is given this innings' team id and
                                        // number from the MatchInning, replacing whatever the JSON
                                        // held for those fields.
                                        lastBall.teamId = matchInning.teamId
                                        lastBall.innings = matchInning.inning

                                        overData1stInn.add(lastBall)
                                    }
                                }

                                setupFirstInnings(matchInning)
                                // The loaded innings is removed from the head of listMatchInning.
                                // The next one, if any, is requested from here, otherwise the
                                // scoring data is loaded with this inning to open. Example: [1, 2,
                                // 3] loads 1, 2 and 3, then calls getSyncScoringRequest(3).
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
                                // For a super-over match the chain stops after innings 2 without
                                // removing it, and later innings are never requested.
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
                                // Innings 3 and 4 are handled only when superOver is 0.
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

                                // Innings 4 is always last: it is bound and the scoring data is
                                // requested at once, without touching listMatchInning.
                                bind4thInning(matchInning)
                                getSyncScoringRequest(4)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // A parse or binding failure closes the progress dialog and ends the
                            // chain, so later innings and the scoring data are not loaded.
                            Utils.hideProgress(dialog)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utils.hideProgress(dialog)
                        }

                    } else {
                        // A request error also ends the chain, with the dialog closed and only a
                        // log line.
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
        // selectInningLayout fires that header's click handler, which toggles its list. The
        // match-info panel is then opened and highlighted as well.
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
        // Requested only after all commentary has loaded, so the lists are bound before the tables
        // are replaced.
        ApiCallManager.enqueue(
            "get_syc_scoring_data",
            NorviRex.apiClient.getSyncScoringDataForEdit(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                matchId
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                    // The progress dialog from loadScoreCard closes here whatever the outcome. For
                    // a full load this is the normal end.
                    Utils.hideProgress(dialog)
                    if (errorResponse == null) {
                        val data = baseResponse!!.getData() as JsonObject
                        Logger.d("JSON GET_SYNC_REQUEST $data")
                        try {
                            val jsonObject = JSONObject(data.toString())
                            // The response replaces this match's local rows before the guides are
                            // set up. Later edits, generation and sync all work on these rows.
                            saveScorecardData(jsonObject)
                            // The guides anchor in the innings that was just opened.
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
                            e.printStackTrace()
                        }
                    } else {
                        Logger.d("err $errorResponse")
                        // Without scoring data to edit, the screen closes.
                        finish()
                    }
                }
            })
    }

    /**
     * Hides the current guide, if any. The builder reference is kept.
     */
    fun hideShowCase() {
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
    }

    /**
     * Same layout as showBatsmanChangeDialog, adding the this-over/all-overs radio group. position
     * here is the request code one to four, which is handed on to handleBowlerChange.
     */
    fun showChangeBowlerConfirmDialog(position: Int, intent: Intent?) {
        newPlayer = intent!!.extras?.getParcelable("Selected Player")
        oldPlayer = intent.extras?.getParcelable("extra_old_player")
        intent.extras?.getInt("position")
        val alertDialog: AlertDialog
        val builder = AlertDialog.Builder(this, com.norvirex.norvirex.R.style.CustomAlertDialogStyle)
        val inflater = this.layoutInflater
        var dialogView = inflater.inflate(com.norvirex.norvirex.R.layout.raw_dialog_strike_change, null)
        builder.setView(dialogView)
        alertDialog = builder.create()
        alertDialog.setCancelable(false)
        val cv = dialogView.findViewById(com.norvirex.norvirex.R.id.card) as CardView
        val lp: FrameLayout.LayoutParams = cv.layoutParams as FrameLayout.LayoutParams
        lp.setMargins(0, 0, 0, 0)
        val ivArrow = dialogView.findViewById(R.id.ivArrow) as ImageView
        ivArrow.visibility = View.VISIBLE
        val tvTitle = dialogView.findViewById(R.id.tvTitle) as TextView
        val tvDesc = dialogView.findViewById(R.id.tvDesc) as TextView
        val tvOldPlayer = dialogView.findViewById(com.norvirex.norvirex.R.id.tvOldPlayer) as TextView
        val tvNewPlayer = dialogView.findViewById(com.norvirex.norvirex.R.id.tvNewPlayer) as TextView
        val layHeroTag = dialogView.findViewById(com.norvirex.norvirex.R.id.layHeroTag) as LinearLayout
        var rgOverOptions = dialogView.findViewById(com.norvirex.norvirex.R.id.rgOverOptions) as RadioGroup
        val rbThisOver = dialogView.findViewById(com.norvirex.norvirex.R.id.rbThisOver) as RadioButton
        val rbAllOver = dialogView.findViewById(com.norvirex.norvirex.R.id.rbAllOver) as RadioButton
        // The hero tag row and the radio group are shown only in this bowler dialog.
        layHeroTag.visibility = View.VISIBLE
        rgOverOptions.visibility = View.VISIBLE
        tvOldPlayer.text = getString(com.norvirex.norvirex.R.string.current_bowler)
        tvNewPlayer.text = getString(com.norvirex.norvirex.R.string.new_bowler)
        tvTitle.text = getString(com.norvirex.norvirex.R.string.title_change_bowler) + "?"
        val list = ArrayList<String>()
        list.add(oldPlayer?.name ?: "")
        list.add(newPlayer?.name ?: "")
        tvDesc.text = Utils.getSpanText(
            this,
            getString(com.norvirex.norvirex.R.string.msg_replace_bowler, oldPlayer?.name, newPlayer?.name),
            list
        )
        tvDesc.visibility = View.VISIBLE

        val viewBatsman1 = dialogView.findViewById<View>(R.id.viewBatsman1)
        val viewBatsman2 = dialogView.findViewById<View>(R.id.viewBatsman2)
        val imgBatsman1 = viewBatsman1.findViewById<ImageView>(R.id.imgPlayer)
        val imgBatsman2 = viewBatsman2.findViewById<ImageView>(R.id.imgPlayer)
        val tvBatsmanName1 = viewBatsman1.findViewById<TextView>(R.id.tvPlayerName)
        val tvBatsmanName2 = viewBatsman2.findViewById<TextView>(R.id.tvPlayerName)

        tvBatsmanName1.text = oldPlayer?.name
        Utils.setImageFromUrl(
            this,
            oldPlayer?.photo,
            imgBatsman1,
            false,
            false,
            -1,
            false,
            null,
            "m",
            "user_profile/"
        )
        Utils.setImageFromUrl(
            this,
            newPlayer?.photo,
            imgBatsman2,
            false,
            false,
            -1,
            false,
            null,
            "m",
            "user_profile/"
        )
        tvBatsmanName2.text = newPlayer?.name

        val btnNo = dialogView.findViewById<Button>(R.id.btnNegative)
        btnNo.setOnClickListener { onDismissDialogClick(alertDialog, it) }

        val btnYes = dialogView.findViewById<Button>(R.id.btnPositive)
        btnYes.text = getString(com.norvirex.norvirex.R.string.yes_confirm)
        // The radio button itself is passed, so its checked state is read when the user confirms,
        // not when the dialog is built.
        btnYes.setOnClickListener {
            onEditOverConfirmClick(
                alertDialog,
                this,
                position,
                intent,
                rbThisOver,
                it
            )
        }
        alertDialog.show()
    }

    // --- Guide / Showcase: Change Batsman ---
    /**
     * Shows the showcase-style guide for the change-batsman action.
     *
     * @param view The view to spotlight on the screen. When null, the guide
     *   tour is skipped.
     */
    fun showBatsmanChangeShowcase(view: View?) {
        if (view == null) {
            Logger.d("view null")
            return
        }
        showcaseViewBuilder?.hide()

        // A tap on the batsman hides this guide and posts the bowler guide. A language tap reshows
        // it.
        val onShowcaseClick = ShowcaseListener { position, targetView ->
            onBatsmanShowcaseClick(this, view, position, targetView)
        }

        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.title_change_batsman))
            .setDescription(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.change_batsman_detail))
            .setLanguage(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            .setHideOnTargetClick(view.getId(), onShowcaseClick)
            .addClickListenerOnView(com.norvirex.norvirex.R.id.tvShowCaseLanguage, onShowcaseClick)
        showcaseViewBuilder!!.show()
    }

    /**
     * Accessors over the fields for the implemented interfaces. getCommentaryApi reads
     * isSuperOver() rather than the field.
     */
    override fun isLiveMatch(): Boolean {
        return liveMatch
    }

    override fun isScorer(): Boolean {
        return scorer
    }

    override fun isSuperOver(): Int {
        return superOver
    }

    // --- Guide / Showcase: Change Bowler ---
    /**
     * Shows the showcase-style guide for the change-bowler action.
     *
     * @param view The view to spotlight on the screen. When null, the guide
     *   tour is skipped.
     */
    fun showBowlerChangeShowcase(view: View?) {
        if (view == null) {
            Logger.d("view null")
            return
        }
        showcaseViewBuilder?.hide()

        // A tap on the bowler label hides this guide and posts the match-info guide. A language
        // tap reshows it.
        val onShowcaseClick = ShowcaseListener { position, targetView ->
            onBowlerShowcaseClick(this, view, position, targetView)
        }

        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.title_change_bowler))
            .setDescription(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.change_bowler_detail))
            .setLanguage(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            .setHideOnTargetClick(view.getId(), onShowcaseClick)
            .addClickListenerOnView(com.norvirex.norvirex.R.id.tvShowCaseLanguage, onShowcaseClick)
        showcaseViewBuilder!!.show()
    }

    /**
     * Whether the given id is teamBId while myId equals teamACaptainId,
     * or teamAId while myId equals teamBCaptainId.
     */
    fun matchesBatsmanForType(batsmanId: Int?): Boolean {
        // The result is true when the id is the team opposite the captain-matched side. Example:
        // with myId = 5, teamACaptainId = 5 and teamBId = 9, an id of 9 gives true and teamAId
        // gives false. A null id never matches.
        return (myId == teamACaptainId && teamBId == batsmanId)
                || (myId == teamBCaptainId && teamAId == batsmanId)
    }

    /**
     * Whether the given id is teamAId while myId equals teamACaptainId,
     * or teamBId while myId equals teamBCaptainId.
     */
    fun matchesBowlerForType(bowlerId: Int?): Boolean {
        // This is the mirror of matchesBatsmanForType under the same condition, but it picks the
        // captain-matched side's own team. With myId = 5, teamACaptainId = 5 and teamAId = 3,
        // an id of 3 gives true. Unless teamAId equals teamBId, one id can't satisfy both checks.
        return (myId == teamACaptainId && teamAId == bowlerId)
                || (myId == teamBCaptainId && teamBId == bowlerId)
    }

    // --- Guide / Showcase: Edit Match Info ---
    /**
     * Shows the showcase-style guide for the edit match info section.
     *
     * @param matchInfoView The view to spotlight on the screen. When null, the
     *   guide tour is skipped.
     */
    fun showMatchInfoShowcase(matchInfoView: View?) {
        if (matchInfoView == null) {
            Logger.d("view null")
            return
        }
        showcaseViewBuilder?.hide()

        // Last guide in the sequence: tapping its target only hides it.
        val onShowcaseClick = ShowcaseListener { position, targetView ->
            onMatchInfoShowcaseClick(this, matchInfoView, position, targetView)
        }

        showcaseViewBuilder = ShowcaseViewBuilder(this, matchInfoView)
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.title_change_match_info))
            .setDescription(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.change_match_info_detail))
            .setLanguage(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            .setHideOnTargetClick(matchInfoView.getId(), onShowcaseClick)
            .addClickListenerOnView(com.norvirex.norvirex.R.id.tvShowCaseLanguage, onShowcaseClick)
        showcaseViewBuilder!!.show()
    }

    /**
     * Inverse of showEditPanel: hides the panel, turns the arrow from 180 back to 0 over 200 ms,
     * and restores the header's normal colours.
     */
    fun hideAndResetPanel(panel: View, inningsId: Int, arrow: ImageView) {
        panel.visibility = View.GONE
        animateRotation(200, 180, 0, arrow)
        styleInningsHeader(inningsId)
    }

    /**
     * Highlights the selected tab header with a dark background and white text.
     */
    fun highlightInningsTab(inningsIndex: Int) {
        // Index 0 is the match-info header and 1 to 4 are the innings headers. Other values change
        // nothing.
        when (inningsIndex) {
            0 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tvMatchInfoTitle).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.layMatchInfo).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
            1 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv1stInnTeamName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv1stInnOvers).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv1stInnScore).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv1stInnName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.lay1stInn).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
            2 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv2ndInnTeamName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv2ndInnOvers).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv2ndInnScore).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv2ndInnName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.lay2ndInn).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
            3 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv3rdInnTeamName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv3rdInnOvers).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv3rdInnScore).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv3rdInnName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.lay3rdInn).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
            4 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv4thInnTeamName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv4thInnOvers).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv4thInnScore).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv4thInnName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.lay4thInn).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
        }
    }

    // Packages the locally stored match tables together with the edit changes and sends them to the server
    fun syncScoreAfterEdit() {
        // A fresh dialog, separate from the field, is handed to SyncScoreRequest together with
        // this activity.
        val dialog = Utils.showProgress(this@ScoreboardEditActivityKt, true)
        val syncData = JSONObject()
        try {
            syncData.put("match_id", matchId)
            // The full change log travels with the tables under the key "change".
            syncData.put("change", changeData)
            var response = NorviRex.getApp().database.getSyncDataOfMatch(matchId)
            syncData.put(NorviRexContract.MatchMaster.TABLE, response)

            response = NorviRex.getApp().database.getSyncDataOfMatchDetail(matchId)
            syncData.put(NorviRexContract.MatchScore.TABLE, response)

            // Each table is read back from the local database for matchId, with 0 as the second
            // argument of the per-table readers. The keys are the same table names that
            // saveScorecardData reads.
            var arr = NorviRex.getApp().database.getSyncDataOfMatchPlayerBat(matchId, 0)
            syncData.put(NorviRexContract.MatchPlayerBat.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfMatchPlayerBowl(matchId, 0)
            syncData.put(NorviRexContract.MatchPlayerBowl.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfBallStatistics(matchId, 0)
            syncData.put(NorviRexContract.BallByBallStatistic.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfBattingDuration(matchId, 0)
            syncData.put(NorviRexContract.BattingDurations.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfFallOfWicket(matchId, 0)
            syncData.put(NorviRexContract.FallOfWicket.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfPartnership(matchId, 0)
            syncData.put(NorviRexContract.Partnership.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfMatchNotes(matchId, 0)
            syncData.put(NorviRexContract.MatchNote.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfOverSummary(matchId, 0)
            syncData.put(NorviRexContract.MatchOverSummary.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfPlayingSquad(matchId, 0)
            syncData.put(NorviRexContract.MatchPlayingSquad.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfBallByBallExtendedCommentary(matchId)
            syncData.put(NorviRexContract.BallByBallExtendedCommentary.TABLE, arr)
            Logger.d(syncData.toString())

        } catch (jsone: JSONException) {
            // A JSON error stops filling syncData, and whatever was put so far is still sent
            // below.
            jsone.printStackTrace()
        }

        // The org.json payload is converted through its string form into a Gson JsonObject for the
        // API client.
        val jsonObjects = gson.fromJson(syncData.toString(),JsonObject::class.java)

        ApiCallManager.enqueue("syc_scoring_data",
                NorviRex.apiClient.syncScoringAfterEdit(Utils.udid(this@ScoreboardEditActivityKt), NorviRex.getApp().accessToken, jsonObjects),
                SyncScoreRequest(dialog, this))
    }

    /**
     * Routes each picker result by request code. Results other than RESULT_OK are ignored, so
     * cancelling any picker leaves the lists, the database and the log unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == ballTypeOne || requestCode == ballTypeTwo || requestCode == ballTypeThree || requestCode == ballTypeFour) {
                // The bowler picker only opens a confirmation dialog, and the change is applied if
                // the user confirms. Publish is shown already now.
                showChangeBowlerConfirmDialog(requestCode, data)
                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE

            } else if (requestCode == ballTypeFive || requestCode == ballTypeSix || requestCode == ballTypeSeven || requestCode == ballTypeEight) {
                // The batsman picker result works the same way: a confirmation dialog, then
                // handleBatsmanChange on confirm.
                showBatsmanChangeDialog(requestCode, data)
                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE

            } else if (requestCode == ballTypeNine) {


                // Ball edit in innings 1: the returned ball replaces the old one at [over][ball].
                // The old ball is compared first, since after the replacement it is gone from the
                // list.
                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE
                val position = data!!.extras?.getInt("position")
                val parentPosition = data?.extras?.getInt("extra_parent_position")
                val ballStatistics = data?.extras?.getParcelable<OverBall>("extra_ball_statistics")
                // Both positions are read with !! here, whereas innings 2 to 4 fall back to 0 when
                // one is missing.
                var oldBall = overData1stInn[parentPosition!!].balls!![position!!]

                if(ballStatistics!=null)
                    logBallChanges(oldBall,ballStatistics)

                ballStatistics?.let {
                    overData1stInn[parentPosition].balls!![position] = it
                }
                adapter1stInn.notifyDataSetChanged()

                // The ball row is updated in the database. The batting row is updated only for a
                // dismissal (dismissTypeId above 0), with the inning number as the last argument.
                NorviRex.getApp().database.updateBallAfterChanges(ballStatistics)

                // to update dismiss type flag in match_player table
                if ((ballStatistics?.dismissTypeId ?: 0) > 0) {
                    NorviRex.getApp().database.updateMatchPlayerBat(ballStatistics, matchId, 1)
                }


            } else if (requestCode == ballTypeTen) {

                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE
                val position = data!!.extras?.getInt("position")
                val parentPosition = data?.extras?.getInt("extra_parent_position")
                val ballStatistics = data?.extras?.getParcelable<OverBall>("extra_ball_statistics")
                // Innings 2 follows the same replace, log and save steps with inning 2.
                var oldBall = overData2ndInn[parentPosition ?: 0].balls!![position ?: 0]
                if(ballStatistics!=null)
                    logBallChanges(oldBall,ballStatistics)

                ballStatistics?.let {
                    overData2ndInn[parentPosition?:0].balls!![position?:0] = it
                }

                adapter2ndInn.notifyDataSetChanged()

                NorviRex.getApp().database.updateBallAfterChanges(ballStatistics)

                // to update dismiss type flag in match_player table
                if ((ballStatistics?.dismissTypeId ?: 0) > 0) {
                    NorviRex.getApp().database.updateMatchPlayerBat(ballStatistics, matchId, 2)
                }


            } else if (requestCode == ballTypeEleven) {

                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE
                val position = data!!.extras?.getInt("position")
                val parentPosition = data?.extras?.getInt("extra_parent_position")
                val ballStatistics = data?.extras?.getParcelable<OverBall>("extra_ball_statistics")
                // Innings 3 follows the same steps with inning 3.
                var oldBall = overData3rdInn[parentPosition ?: 0].balls!![position ?: 0]
                if(ballStatistics!=null)
                    logBallChanges(oldBall,ballStatistics)

                ballStatistics?.let {
                    overData3rdInn[parentPosition?:0].balls!![position?:0] = it
                }
                adapter3rdInn.notifyDataSetChanged()

                NorviRex.getApp().database.updateBallAfterChanges(ballStatistics)

                // to update dismiss type flag in match_player table
                if ((ballStatistics?.dismissTypeId ?: 0) > 0) {
                    NorviRex.getApp().database.updateMatchPlayerBat(ballStatistics, matchId, 3)
                }


            } else if (requestCode == ballTypeTwelve) {

                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE
                val position = data!!.extras?.getInt("position")
                val parentPosition = data?.extras?.getInt("extra_parent_position")
                val ballStatistics = data?.extras?.getParcelable<OverBall>("extra_ball_statistics")
                var oldBall = overData4thInn[parentPosition ?: 0].balls!![position ?: 0]
                if(ballStatistics!=null){
                    logBallChanges(oldBall,ballStatistics)
                    // Innings 4 replaces the ball inside the same null check as the log, with the
                    // same effect as the let used for the other innings.
                    overData4thInn[parentPosition?:0].balls!![position?:0] = ballStatistics
                }

                adapter4thInn.notifyDataSetChanged()

                NorviRex.getApp().database.updateBallAfterChanges(ballStatistics)

                // to update dismiss type flag in match_player table
                if ((ballStatistics?.dismissTypeId ?: 0) > 0) {
                    NorviRex.getApp().database.updateMatchPlayerBat(ballStatistics, matchId, 4)
                }


            } else if (requestCode == ballTypeThirteen) {
                // The preview returned OK, so the local tables and the change log are synced to
                // the server.
                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE
                syncScoreAfterEdit()
            }

            else if (requestCode == captainsRequestCode) {


                /*************************Captains********************* */

                val newTeamACaptainId = NorviRex.getApp().database.getCaptainPlayer(matchId, team1Id)
                    ?.pkPlayerId
                // The team screen has saved its changes to the database. Captains and keepers are
                // read back for team1Id and team2Id, and each is null when none is set.
                val newTeamBCaptainId = NorviRex.getApp().database.getCaptainPlayer(matchId, team2Id)
                    ?.pkPlayerId

                /*************************Wicket keeper********************* */

                val newTeamAWicketKeeperId = NorviRex.getApp().database.getCurrentKeeper(
                    team1Id,
                    matchId
                )?.pkPlayerId
                val newTeamBWicketKeeperId = NorviRex.getApp().database.getCurrentKeeper(
                    team2Id,
                    matchId
                )?.pkPlayerId

                // add captain log if team A captain is changed
                if (teamACaptainId != (newTeamACaptainId ?: 0)) {
                    val logTitle = getBallLabelOrNow()
                    // A null new captain counts as 0, so removing a captain is logged with the
                    // name looked up for id 0.
                    val detail = getString(
                        R.string.captain_change_detail,
                        NorviRex.getApp().database.getPlayerName(newTeamACaptainId ?: 0) + "(" + team1 + ")",
                        NorviRex.getApp().database.getPlayerName(teamACaptainId) + "(" + team1 + ")"
                    )
                    addLogEntry(logTitle, detail)
                }

                // add captain log if team b captain is changed
                if (teamBCaptainId != (newTeamBCaptainId ?: 0)) {
                    val logTitle = getBallLabelOrNow()
                    val detail = getString(
                        R.string.captain_change_detail,
                        NorviRex.getApp().database.getPlayerName(newTeamBCaptainId ?: 0) + "(" + team2 + ")",
                        NorviRex.getApp().database.getPlayerName(teamBCaptainId) + "(" + team2 + ")"
                    )
                    addLogEntry(logTitle, detail)
                }

                // add wicket keeper log if team A wicket keeper is changed
                if (teamAWicketKeeperId != (newTeamAWicketKeeperId ?: 0)) {

                    // Old and new keeper both above 0 give the "changed to" text with both names.
                    // A keeper set where there was none gives the shorter text naming only the new
                    // one. A removed keeper (new null or 0) is not logged. Example: old 0 and new
                    // 12 give the short text.
                    if (teamAWicketKeeperId > 0 && (newTeamAWicketKeeperId != null && newTeamAWicketKeeperId > 0)) {
                        val logTitle = getBallLabelOrNow()
                        val detail = getString(
                            R.string.wicket_keeper_change_to_detail,
                            NorviRex.getApp().database.getPlayerName(newTeamAWicketKeeperId ?: 0) + "(" + team1 + ")",
                            NorviRex.getApp().database.getPlayerName(teamAWicketKeeperId) + "(" + team1 + ")"
                        )
                        addLogEntry(logTitle, detail)
                    } else if (newTeamAWicketKeeperId != null && newTeamAWicketKeeperId > 0) {
                        val logTitle = getBallLabelOrNow()
                        val detail = getString(
                            R.string.wicket_keeper_change_detail,
                            NorviRex.getApp().database.getPlayerName(newTeamAWicketKeeperId ?: 0) + "(" + team1 + ")"
                        )
                        addLogEntry(logTitle, detail)
                    }
                }

                // add wicket keeper log if team B wicket keeper is changed
                if (teamBWicketKeeperId != (newTeamBWicketKeeperId ?: 0)) {

                    if (teamBWicketKeeperId > 0 && (newTeamBWicketKeeperId != null && newTeamBWicketKeeperId > 0)) {
                        val logTitle = getBallLabelOrNow()
                        val detail = getString(
                            R.string.wicket_keeper_change_to_detail,
                            NorviRex.getApp().database.getPlayerName(newTeamBWicketKeeperId ?: 0) + "(" + team2 + ")",
                            NorviRex.getApp().database.getPlayerName(teamBWicketKeeperId) + "(" + team2 + ")"
                        )
                        addLogEntry(logTitle, detail)
                    } else if (newTeamBWicketKeeperId != null && newTeamBWicketKeeperId > 0) {
                        val logTitle = getBallLabelOrNow()
                        val detail = getString(
                            R.string.wicket_keeper_change_detail,
                            NorviRex.getApp().database.getPlayerName(newTeamBWicketKeeperId ?: 0) + "(" + team2 + ")"
                        )
                        addLogEntry(logTitle, detail)
                    }
                }

                // update new captains Id and wicket keeper in global variables
                if (newTeamACaptainId != null && newTeamACaptainId > 0)
                    teamACaptainId = newTeamACaptainId
                if (newTeamBCaptainId != null && newTeamBCaptainId > 0)
                    teamBCaptainId = newTeamBCaptainId
                if (newTeamAWicketKeeperId != null && newTeamAWicketKeeperId > 0)
                    teamAWicketKeeperId = newTeamAWicketKeeperId
                if (newTeamBWicketKeeperId != null && newTeamBWicketKeeperId > 0)
                    teamBWicketKeeperId = newTeamBWicketKeeperId

                // The fields take only new ids above 0, so a removed captain or keeper keeps its
                // old id in the body that updateMatchInfo sends.
                updateMatchInfo()

            } else if (requestCode == overLimit) {
                // Round/group and officials results reload only the match info and officials in
                // summary mode. The overs are not refetched.
                loadScoreCard(true)
            } else if (requestCode == activityResultCode) {
                loadScoreCard(true)
            } else if (requestCode == editState) {

                /*************************Ground********************* */

                if (data!!.extras != null) {
                    // When the result has extras, the ground extra is required (!!).
                    val ground = data!!.extras!!.getParcelable<Ground>("extra_ground_id")!!
                    val currentGroundId = ground.pkGroundId

                    // add log if ground is changed
                    if (groundId != currentGroundId) {
                        val logTitle = getBallLabelOrNow()
                        val detail = getString(
                            R.string.ground_change_detail,
                            ground.groundName,
                            groundName
                        )
                        addLogEntry(logTitle, detail)
                    }

                    // if ground id is 0 then set ground typed name
                    if (currentGroundId == 0) {
                        // A ground typed by name comes back with id 0, and only then is its name
                        // kept. Otherwise groundName holds the old text until the
                        // loadScoreCard(true) that follows the update reads it again.
                        groundName = ground.groundName!!
                    }

                    // update ground id
                    groundId = currentGroundId
                    Logger.d("ground name " + ground.groundName + "  ground ID " + ground.pkGroundId)

                }

                // Runs even when the result has no extras, resending the current match info
                // unchanged.
                updateMatchInfo()
            }
        }


    }

    /**
     * Receives the index picked in showEditBallDialog's chooser. 0 opens the saved ball for
     * editing, 1 asks for delete confirmation, and its action button goes to
     * handleActionButtonClick. Other values do nothing.
     */
    override fun onApplyFilter(integer: Int?, type: String?) {

        if (integer == 0) {
            openEditBall(editBall, editBallPosition, editBallParentPosition, editBallInnings)
        } else if (integer == 1) {
            Utils.showAlertNew(
                this,
                getString(R.string.title_delete_ball),
                getString(R.string.msg_delete_ball),
                "",
                true,
                1,
                getString(R.string.yes_i_am_sure),
                getString(R.string.btn_cancel),
                View.OnClickListener { handleActionButtonClick(this, it) },false
            )
        }
    }

    /**
     * For a live match a non-empty change log is returned as the result. Otherwise the screen
     * closes without setting a result.
     */
    override fun onBackPressed() {
        if (liveMatch && changeData.length() > 0) {
            val returnIntent = Intent()
            returnIntent.putExtra("filter_data_list", changeData.toString())
            setResult(Activity.RESULT_OK, returnIntent)
        }
        finish()
    }

    /**
     * Routing of a ball tap. A scorer gets the edit/delete chooser for an undismissed ball whose
     * extraTypeId isExtraBallType accepts, and the edit screen otherwise. A non-scorer may only
     * edit a dismissal ball whose teamId passes matchesBatsmanForType. Any other tap shows the
     * no-rights bar.
     */
    override fun onBallClick(ball: OverBall, position: Int, parentPosition: Int, inning: Int) {

        Logger.d("${ball.ball}  pos $position  parnt pos $parentPosition")

        if (scorer) {
            // Check if it's an extra without dismissal
            val isExtraType = isExtraBallType(ball.extraTypeId)

            if (isExtraType && ball.dismissPlayerId == 0) {
                showEditBallDialog(ball, position, parentPosition, inning)
            } else {
                // Normal flow (dismissal or regular ball)
                openEditBall(ball, position, parentPosition, inning)
            }
        } else if (matchesBatsmanForType(ball.teamId) && (ball.dismissTypeId ?: -1) > 0) {
            openEditBall(ball, position, parentPosition, inning)
        } else {
            CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
        }


    }

    /**
     * Sends the tapped batsman to the player picker under request code five to eight, by innings.
     * The intent is built before the rights check. An inning outside 1 to 4 leaves reqCode 0 and
     * adds no player extra.
     */
    override fun onBatsmanClick(player: PlayerDetail, position: Int, parentPosition: Int, inning: Int) {

        Logger.d("${player.playerName}  pos $position  parnt pos $parentPosition")
        var reqCode: Int = 0
        val intent = Intent(this, ChangesPlayerActivityKt::class.java)
        when (inning) {
            1 -> {
                intent.putExtra("extra_player", overData1stInn[parentPosition].batsmen!![position])
                intent.putExtra("teamId", overData1stInn[parentPosition].batsmen!![position].teamId)
                reqCode = ballTypeFive
            }
            2 -> {
                intent.putExtra("extra_player", overData2ndInn[parentPosition].batsmen!![position])
                intent.putExtra("teamId", overData2ndInn[parentPosition].batsmen!![position].teamId)
                reqCode = ballTypeSix
            }
            3 -> {
                intent.putExtra("extra_player", overData3rdInn[parentPosition].batsmen!![position])
                intent.putExtra("teamId", overData3rdInn[parentPosition].batsmen!![position].teamId)
                reqCode = ballTypeSeven
            }
            4 -> {
                intent.putExtra("extra_player", overData4thInn[parentPosition].batsmen!![position])
                intent.putExtra("teamId", overData4thInn[parentPosition].batsmen!![position].teamId)
                reqCode = ballTypeEight
            }
        }

        intent.putExtra("match_id", matchId)
        intent.putExtra("extra_is_bowler_change", false)
        intent.putExtra("position", position)
        intent.putExtra("extra_parent_position", parentPosition)

        // Non-scorers pass when matchesBowlerForType accepts the tapped batsman's teamId.
        if (scorer || matchesBowlerForType(player.teamId)) {
            startActivityForResult(intent, reqCode)
        } else {
            CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
        }
    }

    /**
     * Header and arrow taps toggle the matching panel through showEditPanel or hideAndResetPanel.
     * The editing actions open their pickers only for a scorer and otherwise show the no-rights
     * bar, except round/group, which does nothing for a non-scorer.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.layMatchInfo -> {
                if (findViewById<LinearLayout>(com.norvirex.norvirex.R.id.layMatchInfoDetail).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<LinearLayout>(com.norvirex.norvirex.R.id.layMatchInfoDetail), 0, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrowMatchInfo))
                } else {
                    showEditPanel(findViewById<LinearLayout>(com.norvirex.norvirex.R.id.layMatchInfoDetail), 0, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrowMatchInfo))
                }
            }

            R.id.ivArrowMatchInfo -> {
                if (findViewById<LinearLayout>(com.norvirex.norvirex.R.id.layMatchInfoDetail).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<LinearLayout>(com.norvirex.norvirex.R.id.layMatchInfoDetail), 0, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrowMatchInfo))
                } else {
                    showEditPanel(findViewById<LinearLayout>(com.norvirex.norvirex.R.id.layMatchInfoDetail), 0, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrowMatchInfo))
                }
            }

            R.id.ivArrow1st -> {
                if (findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle1stInn).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle1stInn), 1, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow1st))
                } else {
                    showEditPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle1stInn), 1, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow1st))
                }
            }
            R.id.lay1stInn -> {
                if (findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle1stInn).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle1stInn), 1, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow1st))
                } else {
                    showEditPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle1stInn), 1, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow1st))
                }
            }
            R.id.ivArrow2nd -> {
                if (findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle2ndInn).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle2ndInn), 2, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow2nd))
                } else {
                    showEditPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle2ndInn), 2, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow2nd))
                }
            }
            R.id.lay2ndInn -> {
                if (findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle2ndInn).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle2ndInn), 2, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow2nd))
                } else {
                    showEditPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle2ndInn), 2, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow2nd))
                }
            }
            R.id.ivArrow3rd -> {
                if (findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle3rdInn).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle3rdInn), 3, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow3rd))
                } else {
                    showEditPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle3rdInn), 3, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow3rd))
                }
            }
            R.id.lay3rdInn -> {
                if (findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle3rdInn).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle3rdInn), 3, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow3rd))
                } else {
                    showEditPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle3rdInn), 3, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow3rd))
                }
            }

            R.id.ivArrow4th -> {
                if (findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle4thInn).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle4thInn), 4, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow4th))
                } else {
                    showEditPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle4thInn), 4, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow4th))
                }
            }
            R.id.lay4thInn -> {
                if (findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle4thInn).visibility == View.VISIBLE) {
                    hideAndResetPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle4thInn), 4, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow4th))
                } else {
                    showEditPanel(findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recycle4thInn), 4, findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrow4th))
                }
            }


            // Officials return under activityResultCode, which reloads the summary and officials.
            R.id.tvAddOfficials -> {
                if (scorer) {
                    val intent = Intent(this, MatchOfficialSelectionActivity::class.java)
                    intent.putExtra("match_id", matchId)
                    intent.putExtra("extra_ground_id", groundId)
                    intent.putExtra("tournament_id", tournamentId)
                    startActivityForResult(intent, activityResultCode)
                } else
                    CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
            }
            // Captain and keeper taps open the same team screen. Both return under
            // captainsRequestCode, whose handling checks captains and keepers together.
            R.id.tvWicketKeepers -> {
                if (scorer) {
                    val intent = Intent(this, MatchTeamActivity::class.java)
                    intent.putExtra("matchId", matchId)
                    intent.putExtra("team1", team1)
                    intent.putExtra("team2", team2)
                    intent.putExtra("team_A", team1Id)
                    intent.putExtra("team_B", team2Id)
                    intent.putExtra("change_playing_squad", true)
                    intent.putExtra("is_edit_score", true)
                    startActivityForResult(intent, captainsRequestCode)
                } else {
                    CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
                }
            }
            R.id.tvCaptains -> {
                if (scorer) {
                    val intent = Intent(this, MatchTeamActivity::class.java)
                    intent.putExtra("matchId", matchId)
                    intent.putExtra("team1", team1)
                    intent.putExtra("team2", team2)
                    intent.putExtra("team_A", team1Id)
                    intent.putExtra("team_B", team2Id)
                    intent.putExtra("change_playing_squad", true)
                    intent.putExtra("is_edit_score", true)
                    startActivityForResult(intent, captainsRequestCode)
                } else {
                    CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
                }
            }
            // Ground search within the current city. The result returns under editState with the
            // picked Ground.
            R.id.tvGroundCity -> {
                if (scorer) {
                    val intent = Intent(this, CityGroundSearchActivityKt::class.java)
                    intent.putExtra("extra_is_city_search", false)
                    intent.putExtra("city_id", cityId)
                    intent.putExtra("tournament_id", tournamentId)
                    startActivityForResult(intent, editState)
                } else
                    CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
            }
            // The round/group screen returns under overLimit, which reloads the summary.
            R.id.tvRoundGroup -> {
                if (scorer) {
                    intent = Intent(this, MapRoundsGroupsActivityKt::class.java)
                    intent.putExtra("tournament_id", tournamentId)
                    intent.putExtra("matchId", matchId)
                    intent.putExtra("tournament_round_id", roundId)
                    startActivityForResult(intent, overLimit)
                }
            }

            R.id.btnPublish -> {
                // Publish first regenerates scorecard data in the background. GenerateNewData then
                // decides between returning the log and opening the preview.
                GenerateNewData(true).execute()
            }
            // The ball type is changed through a picker only a scorer can open.
            R.id.tvBallType -> {
                if(scorer)
                {

                showBallTypeSelection()}
                else
                {
                    CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))

                }
            }
        }
    }

    /**
     * Reads the match and team details from the intent extras, sets up the lists and click
     * handlers, then starts the full load when there is something to load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scoreboard_edit)
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.edit_scorecard)

        // Missing extras default to 0, empty text or false.
        matchId = intent.extras?.getInt("match_id") ?: 0
        matchInning = intent.extras?.getInt("match_inning") ?: 0
        team1 = intent.extras?.getString("team_A") ?: ""
        team2 = intent.extras?.getString("team_B") ?: ""
        team1Id = intent.extras?.getInt("teamId_A") ?: 0
        team2Id = intent.extras?.getInt("teamId_B") ?: 0
        matchResult = intent.extras?.getString("extra_match_result") ?: ""
        liveMatch = intent.extras?.getBoolean("extra_is_live") ?: false
        superOver = intent.extras?.getInt("extra_is_super_over") ?: 0

        // The four innings lists and the officials list each get a vertical LinearLayoutManager.
        recycle1stInn!!.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)
        recycle2ndInn!!.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)
        recycle3rdInn!!.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)
        recycle4thInn!!.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)
        recyclerviewMatchOfficials.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)

        recycle1stInn.isNestedScrollingEnabled = false
        recycle2ndInn.isNestedScrollingEnabled = false
        recycle3rdInn.isNestedScrollingEnabled = false
        recycle4thInn.isNestedScrollingEnabled = false

        lay1stInn.setOnClickListener(this)
        ivArrow1st.setOnClickListener(this)
        lay2ndInn.setOnClickListener(this)
        ivArrow2nd.setOnClickListener(this)
        lay3rdInn.setOnClickListener(this)
        ivArrow3rd.setOnClickListener(this)
        lay4thInn.setOnClickListener(this)
        ivArrow4th.setOnClickListener(this)

        layMatchInfo.setOnClickListener(this)
        ivArrowMatchInfo.setOnClickListener(this)
        btnPublish.setOnClickListener(this)

        tvAddOfficials.setOnClickListener(this)
        tvGroundCity.setOnClickListener(this)
        tvBallType.setOnClickListener(this)
        tvRoundGroup.setOnClickListener(this)
        tvCaptains.setOnClickListener(this)
        tvWicketKeepers.setOnClickListener(this)

        tvWinBy.text = matchResult

        // myId is set before loadScoreCard is called. Its response reaches showMatchDetails, which
        // compares myId with the captain ids.
        myId = NorviRex.getApp().currentUser.userId

        // For a finished match, the passed innings list only decides whether to load at all.
        // loadScoreCard rebuilds listMatchInning from the server either way.
        if (!liveMatch) {
            listMatchInning = intent.extras?.getParcelableArrayList("extra_match_innings") ?: arrayListOf()
            listMatchInning.sortWith(compareBy { it.inning })

            if (listMatchInning.size > 0) {
                matchInningsSize = listMatchInning.size
                loadScoreCard(false)
            }
        } else {
            currentInning = intent.extras?.getInt("current_inning") ?: 0
            btnPublish.text = getString(R.string.update_score)
            // The last ball of the live match gives the title of live-match log entries.
            lastBall = NorviRex.getApp().database.getLastBall(matchId)

            loadScoreCard(false)
        }


        // match officials click
        recyclerviewMatchOfficials.addOnItemTouchListener(object : OnItemClickListener() {
            // Tapping any official opens the officials screen without the scorer check that the
            // add button applies.
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, pos: Int) {
                startActivityForResult(Intent(this@ScoreboardEditActivityKt, MatchOfficialSelectionActivity::class.java).apply {
                    putExtra("match_id", matchId)
                    putExtra("extra_ground_id", groundId)
                    putExtra("tournament_id", tournamentId)
                }, activityResultCode)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bedge_info, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home returns the same result as onBackPressed.
                if (liveMatch && changeData.length() > 0) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("filter_data_list", changeData.toString())
                    setResult(Activity.RESULT_OK, returnIntent)
                }
                finish()
            }

            R.id.action_info -> {
                // Clears the seen flag so displayBallHelp shows the guides again, anchored on
                // ballView as last found.
                PreferenceUtil.getInstance(this, AppConstants.APP_PREF)!!.putBoolean("keyEditScoreHelp", false)
                displayBallHelp()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Deletes the ball saved by showEditBallDialog. The log entry is written first, while the ball
     * can still be read: its code followed by "+runs" when extra runs are above 0. Example: 2
     * extra runs give the code plus "+2", 0 gives the code alone. The row is then deleted by
     * matchBallId and the ball removed from its over.
     */
    fun deleteEditedBall() {
        btnPublish.visibility = View.VISIBLE
        when (editBallInnings) {
            1 -> {
                val ballData = overData1stInn[editBallParentPosition].balls!![editBallPosition]
                addLogEntry(getString(R.string.ball, ballData.ball), getString(R.string.delete_ball_change_note, ballData.extraTypeCode + if (ballData.extraRun > 0) "+${ballData.extraRun}" else ""))

                NorviRex.getApp().database.deleteBallStatics(overData1stInn[editBallParentPosition].balls!![editBallPosition].matchBallId)
                overData1stInn[editBallParentPosition].balls!!.removeAt(editBallPosition)
                adapter1stInn.notifyDataSetChanged()
            }

            2 -> {
                val ballData = overData2ndInn[editBallParentPosition].balls!![editBallPosition]
                addLogEntry(getString(R.string.ball, ballData.ball), getString(R.string.delete_ball_change_note, ballData.extraTypeCode + if (ballData.extraRun > 0) "+${ballData.extraRun}" else ""))

                NorviRex.getApp().database.deleteBallStatics(overData2ndInn[editBallParentPosition].balls!![editBallPosition].matchBallId)
                overData2ndInn[editBallParentPosition].balls!!.removeAt(editBallPosition)
                adapter2ndInn.notifyDataSetChanged()
            }

            3 -> {
                val ballData = overData3rdInn[editBallParentPosition].balls!![editBallPosition]
                addLogEntry(getString(R.string.ball, ballData.ball), getString(R.string.delete_ball_change_note, ballData.extraTypeCode + if (ballData.extraRun > 0) "+${ballData.extraRun}" else ""))

                NorviRex.getApp().database.deleteBallStatics(overData3rdInn[editBallParentPosition].balls!![editBallPosition].matchBallId)
                overData3rdInn[editBallParentPosition].balls!!.removeAt(editBallPosition)
                adapter3rdInn.notifyDataSetChanged()
            }

            4 -> {
                val ballData = overData4thInn[editBallParentPosition].balls!![editBallPosition]
                addLogEntry(getString(R.string.ball, ballData.ball), getString(R.string.delete_ball_change_note, ballData.extraTypeCode + if (ballData.extraRun > 0) "+${ballData.extraRun}" else ""))

                NorviRex.getApp().database.deleteBallStatics(overData4thInn[editBallParentPosition].balls!![editBallPosition].matchBallId)
                overData4thInn[editBallParentPosition].balls!!.removeAt(editBallPosition)
                adapter4thInn.notifyDataSetChanged()
            }
        }
    }

    /**
     * True only for extraTypeId 1, 2, 6 and 7. onBallClick uses it to choose between the
     * edit/delete chooser and the edit screen.
     */
    fun isExtraBallType(ballType: Int): Boolean {
        return ballType == 1
                || ballType == 2
                || ballType == 6
                || ballType == 7
    }

    /**
     * Logs the change with the old type, read before it is replaced, then posts the match info.
     */
    fun setBallType(ballType: String) {
        val label = getBallLabelOrNow()
        val msg = getString(R.string.bal_type_change_detail, ballType, this.ballType)
        addLogEntry(label, msg)
        this.ballType = ballType
        updateMatchInfo()
    }

    /**
     * Posts all editable match info in one body built from the current fields, so each caller sets
     * its field first. On success a returned ground id above 0 is written to the local match row,
     * and the summary is reloaded so the panel shows the server's values. Errors are only logged.
     */
    fun updateMatchInfo() {
        val body = JsonObject()
        body.addProperty("match_id", matchId)
        body.addProperty("ball_type", ballType)
        body.addProperty("city_id", cityId)
        body.addProperty("ground_name", groundName)
        body.addProperty("ground_id", groundId)
        body.addProperty("team_a_captain_id", teamACaptainId)
        body.addProperty("team_b_captain_id", teamBCaptainId)
        body.addProperty("team_a_wicket_keeper_id", teamAWicketKeeperId)
        body.addProperty("team_b_wicket_keeper_id", teamBWicketKeeperId)
        body.addProperty("team_a_id", teamAId)
        body.addProperty("team_b_id", teamBId)
        Logger.d("update match info request $body")

        ApiCallManager.enqueue("create_official", NorviRex.apiClient.updateMatchInfoFromEditScorecard(Utils.udid(this), NorviRex.getApp().accessToken, body), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("update err $err")
                    return
                }
                val jsonObject = response!!.jsonObject
                Logger.d("update JSON $jsonObject")
                Utils.showToast(this@ScoreboardEditActivityKt, getString(R.string.match_info_updated), 2, true)
                // This local groundId hides the field of the same name, and the field is not
                // changed here.
                val groundId = jsonObject.optInt("ground_id")
                if (groundId > 0) {
                    val matchMasterContentValues = ContentValues()
                    matchMasterContentValues.put(NorviRexContract.MatchMaster.C_FK_GROUNDID, groundId)
                    NorviRex.getApp().database.updateMatch(matchId, matchMasterContentValues)
                }

                loadScoreCard(true)
            }
        })
    }

    /**
     * Shows the batsman guide 100 ms after the ball guide closes, anchored on batsmanView.
     */
    fun postDelayedBatsmanShowcase(){
        try {
            val kt = this@ScoreboardEditActivityKt
            Handler().postDelayed({

                if (kt!=null)
                    showBatsmanChangeShowcase(batsmanView)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the bowler guide 100 ms after the batsman guide closes, anchored on bowlerView.
     */
    fun postDelayedBowlerShowcase(){
        try {
            val kt = this@ScoreboardEditActivityKt
            Handler().postDelayed({

                if (kt!=null)
                    showBowlerChangeShowcase(bowlerView)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the match-info guide 100 ms after the bowler guide closes, anchored on the match-info
     * header.
     */
    fun postDelayedMatchInfoShowcase(){
        try {
            val kt = this@ScoreboardEditActivityKt
            Handler().postDelayed({

                if (kt!=null)
                    showMatchInfoShowcase(findViewById(R.id.layMatchInfo))
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A dismissal ball (dismissTypeId above 0) opens EditBallOutActivity, and any other ball opens
     * EditBallActivity. Request codes nine to twelve by innings tell onActivityResult which list
     * to update. An inning outside 1 to 4 starts nothing.
     */
    fun openEditBall(ball: OverBall, position: Int, parentPosition: Int, inning: Int) {
        var intent = Intent()
        intent = if ((ball.dismissTypeId ?: -1) > 0) {
            Intent(this@ScoreboardEditActivityKt, EditBallOutActivity::class.java)
        } else {
            Intent(this@ScoreboardEditActivityKt, EditBallActivity::class.java)
        }
        intent.putExtra("match_id", matchId)
        intent.putExtra("extra_parent_position", parentPosition)
        intent.putExtra("position", position)
        intent.putExtra("extra_ball_statistics", ball)
        // The editor is told whether the user is a scorer.
        intent.putExtra("is_edit_score", scorer)
        when (inning) {
            1 -> startActivityForResult(intent, ballTypeNine)
            2 -> startActivityForResult(intent, ballTypeTen)
            3 -> startActivityForResult(intent, ballTypeEleven)
            4 -> startActivityForResult(intent, ballTypeTwelve)
        }
    }

    /**
     * Shows a panel, turns its arrow from 0 to 180 over 200 ms and highlights its header.
     */
    fun showEditPanel(it: View, inning: Int, arrow: ImageView) {
        it.visibility = View.VISIBLE
        animateRotation(200, 0, 180, arrow)
        highlightInningsTab(inning)
    }

    /**
     * Fires the header's click handler, so it toggles the list rather than forcing it open. Values
     * outside 1 to 4 do nothing.
     */
    fun selectInningLayout(inning: Int) {
        when (inning) {
            1 -> findViewById<RelativeLayout>(R.id.lay1stInn).callOnClick()
            2 -> findViewById<RelativeLayout>(R.id.lay2ndInn).callOnClick()
            3 -> findViewById<RelativeLayout>(R.id.lay3rdInn).callOnClick()
            4 -> findViewById<RelativeLayout>(R.id.lay4thInn).callOnClick()
        }
    }

    /** Closes a confirmation dialog without a change. */
    fun onDismissDialogClick(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    /** The batsman change that the dialog described is confirmed: it is applied. */
    fun onEditBallConfirmClick(dialog: Dialog, activity: ScoreboardEditActivityKt, inningId: Int, data: Intent?, view: View) {
        dialog.dismiss()
        activity.handleBatsmanChange(inningId, data)
    }

    /** The bowler change is confirmed: for the chosen over ("this over" checked) or all his overs. */
    fun onEditOverConfirmClick(dialog: Dialog, activity: ScoreboardEditActivityKt, requestCode: Int, data: Intent?, rbThisOver: RadioButton, view: View) {
        dialog.dismiss()
        activity.handleBowlerChange(requestCode, data, rbThisOver.isChecked)
    }

    /** The delete-ball alert's button: "yes" deletes the ball. */
    fun handleActionButtonClick(activity: ScoreboardEditActivityKt, view: View) {
        // Only the alert's action button deletes. Any other view id does nothing.
        if (view.id == R.id.btnAction) {
            activity.deleteEditedBall()
        }
    }

    /** The guides come in turn: balls, batsman, bowler, match info; a language tap shows the guide again. */
    private fun onShowcaseClick(view: View, id: Int, showAgain: () -> Unit, showNext: () -> Unit) {
        // Taps on any id other than the language label or the guide's own target are ignored, and
        // the guide stays up.
        if (id == R.id.tvShowCaseLanguage) {
            Utils.setAppGuideLanguage(this)
            hideShowCase()
            showAgain()
        } else if (id == view.id) {
            hideShowCase()
            showNext()
        }
    }

    /**
     * The four handlers differ only in the guide they reshow and the next guide they post. The
     * order is balls, batsman, bowler, match info.
     */
    fun onBallsShowcaseClick(activity: ScoreboardEditActivityKt, view: View, id: Int, clicked: View?) =
        onShowcaseClick(view, id, { showEditBallGuide(view) }, { postDelayedBatsmanShowcase() })

    fun onBatsmanShowcaseClick(activity: ScoreboardEditActivityKt, view: View, id: Int, clicked: View?) =
        onShowcaseClick(view, id, { showBatsmanChangeShowcase(view) }, { postDelayedBowlerShowcase() })

    fun onBowlerShowcaseClick(activity: ScoreboardEditActivityKt, view: View, id: Int, clicked: View?) =
        onShowcaseClick(view, id, { showBowlerChangeShowcase(view) }, { postDelayedMatchInfoShowcase() })

    fun onMatchInfoShowcaseClick(activity: ScoreboardEditActivityKt, view: View, id: Int, clicked: View?) =
        onShowcaseClick(view, id, { showMatchInfoShowcase(view) }, {})

    /**
     * Publish step as an AsyncTask: a progress dialog in onPreExecute, ScoreboardGenerateManager's
     * work in doInBackground off the main thread, then the result handling in onPostExecute on the
     * main thread.
     */
    inner class GenerateNewData(isPreview: Boolean) : AsyncTask<Void, Void, Void>() {
        lateinit var progressDialog: ProgressDialog
        var isPreview = isPreview
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = Utils.showProgress(this@ScoreboardEditActivityKt, getString(R.string.generating_scorecard_data), false)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // Built from matchId, matchInningsSize, liveMatch and matchInning as they are when
            // publish runs. Each edit has already written its database rows when it was applied.
            val scoreboardGenerateManager = ScoreboardGenerateManager(matchId, matchInningsSize, liveMatch, matchInning)
            scoreboardGenerateManager.executeTask()
            return null
        }

        /** Both branches hand on the change log (changeData). */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            Utils.hideProgress(progressDialog)
            // Live match: the log goes back to the caller and the screen closes, without a preview
            // or a server sync here.
            if (liveMatch) {
                val returnIntent = Intent()
                returnIntent.putExtra("filter_data_list", changeData.toString())
                setResult(RESULT_OK, returnIntent)
                this@ScoreboardEditActivityKt.finish()
            } else {
                // A non-scorer's publish logs an analytics event. A failure there is only printed
                // and does not stop the preview.
                if (!scorer) {
                    try {
                        FirebaseHelper.getInstance(this@ScoreboardEditActivityKt).logEvent("captain_edit_scorecard")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val intent = Intent(this@ScoreboardEditActivityKt, PreviewScoreboardActivity::class.java)
                intent.putExtra("match_id", matchId)
                intent.putExtra("filter_data_list", changeData.toString())
                // An OK result from the preview comes back under ballTypeThirteen, which calls
                // syncScoreAfterEdit.
                startActivityForResult(intent, ballTypeThirteen)
            }
        }
    }
}
