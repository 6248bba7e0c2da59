package com.norvirex.norvirex.scorecardedit

import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.MatchInning
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.OverCommentaryData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import java.util.ArrayList
import org.json.JSONArray

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {
    internal var teamBId = 0

    internal var matchInnings = 0
    var editBallInnings = 0
    var editBallPosition = 0
    var editBallParentPosition = 0
    var matchInningsSize = 0
    var superOver = 0
    var matchOfficialAdapterKt: MatchOfficialsListAdapter? = null

    internal lateinit var adapter1stInn: OverEditScorecardAdapterKt
    internal lateinit var adapter2ndInn: OverEditScorecardAdapterKt
    internal lateinit var adapter3rdInn: OverEditScorecardAdapterKt
    internal lateinit var adapter4thInn: OverEditScorecardAdapterKt

    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    var ballView: View? = null
    var batsmanView: View? = null
    var bowlerView: View? = null
    lateinit var dialog: Dialog
    lateinit var editBall: OverBall
    var isLiveMatch = false
    var currentInning = 0
    internal lateinit var gson: Gson

    /**
     * Only ball types 1, 2, 6 and 7 count as extras; every other value returns false.
     */
    fun isExtraBallType(ballType: Int): Boolean {
        return ballType == 1
                || ballType == 2
                || ballType == 6
                || ballType == 7
    }

    var lastBall: BallStatistics? = null
    internal var team1Id = 0
    var myId = 0
    internal var team2Id = 0
    var isScorer = false
    internal var matchInning = 0
    internal var matchId = 0

    internal var groundId = 0
    internal var roundId = 0
    internal var tournamentId = 0
    internal var teamACaptainId = 0
    internal var teamBCaptainId = 0
    internal var teamAWicketKeeperId = 0
    internal var teamBWicketKeeperId = 0
    internal var teamAId = 0
    internal var cityId = 0
    val editState = 0
    internal lateinit var matchResult: String
    internal lateinit var team1: String
    internal lateinit var team2: String
    internal var ballType: String = ""

    /**
     * The log message is built before the field is overwritten, so it carries both the new and the
     * previous ball type.
     */
    fun setBallType(ballType: String) {
        val label = getBallLabelOrNow()
        val msg = getString(R.string.bal_type_change_detail, ballType, this.ballType)
        addLogEntry(label, msg)
        this.ballType = ballType
        // The server request reads the field, so it must run after the assignment.
        updateMatchInfo()
    }

    internal lateinit var groundName: String
    internal lateinit var overData1stInn: ArrayList<OverCommentaryData>
    internal lateinit var overData2ndInn: ArrayList<OverCommentaryData>
    internal lateinit var overData3rdInn: ArrayList<OverCommentaryData>
    internal lateinit var overData4thInn: ArrayList<OverCommentaryData>
    internal lateinit var listMatchInning: ArrayList<MatchInning>


    val ballTypeNine = 9
    val ballTypeTen = 10
    val ballTypeEleven = 11
    val ballTypeTwelve = 12
    val ballTypeThirteen = 13
    lateinit var changeData: JSONArray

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
                // On failure the error is only logged: no toast, no local update and no scorecard
                // reload.
                if (err != null) {
                    Logger.d("update err $err")
                    return
                }
                val jsonObject = response!!.jsonObject
                Logger.d("update JSON $jsonObject")
                Utils.showToast(this@ScoreboardEditActivityKt, getString(R.string.match_info_updated), 2, true)
                // optInt yields 0 when the key is absent, so the local ground is updated only when
                // the response names a positive id.
                val groundId = jsonObject.optInt("ground_id")
                if (groundId > 0) {
                    val matchMasterContentValues = ContentValues()
                    matchMasterContentValues.put(NorviRexContract.MatchMaster.C_FK_GROUNDID, groundId)
                    NorviRex.getApp().database.updateMatch(matchId, matchMasterContentValues)
                }

                // Reloads the scorecard after every successful update, whether or not the ground
                // changed.
                loadScoreCard(true)
            }
        })
    }



    fun postDelayedBatsmanShowcase(){
        try {
            val kt = this@ScoreboardEditActivityKt
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one. If it throws, the exception is caught and only printed.
            Handler().postDelayed({

                if (kt!=null)
                    showBatsmanShowcase(kt)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    fun postDelayedBowlerShowcase(){
        try {
            val kt = this@ScoreboardEditActivityKt
            Handler().postDelayed({

                if (kt!=null)
                    showBowlerShowcase(kt)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun postDelayedMatchInfoShowcase(){
        try {
            val kt = this@ScoreboardEditActivityKt
            Handler().postDelayed({

                if (kt!=null)
                    showMatchInfoShowcase(kt)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }




    fun openEditBall(ball: OverBall, position: Int, parentPosition: Int, inning: Int) {
        var intent = Intent()
        // A null dismissTypeId counts as -1, so only a positive dismissal id opens the out editor.
        intent = if ((ball.dismissTypeId ?: -1) > 0) {
            Intent(this@ScoreboardEditActivityKt, EditBallOutActivity::class.java)
        } else {
            Intent(this@ScoreboardEditActivityKt, EditBallActivity::class.java)
        }
        intent.putExtra("match_id", matchId)
        intent.putExtra("extra_parent_position", parentPosition)
        intent.putExtra("position", position)
        intent.putExtra("extra_ball_statistics", ball)
        intent.putExtra("is_edit_score", isScorer)
        // Innings 1 to 4 map to request codes 9 to 12, so the result can be matched back to its
        // inning. Any other inning value starts nothing.
        when (inning) {
            1 -> startActivityForResult(intent, ballTypeNine)
            2 -> startActivityForResult(intent, ballTypeTen)
            3 -> startActivityForResult(intent, ballTypeEleven)
            4 -> startActivityForResult(intent, ballTypeTwelve)
        }
    }

    fun showEditPanel(it: View, inning: Int, arrow: ImageView) {
        it.visibility = View.VISIBLE
        animateRotation(200, 0, 180, arrow)
        highlightInningsTab(inning)
    }

    /**
     * Reuses the tab's own click handling instead of duplicating it. Values outside 1 to 4 are
     * ignored.
     */
    fun selectInningLayout(inning: Int) {
        when (inning) {
            1 -> findViewById<RelativeLayout>(R.id.lay1stInn).callOnClick()
            2 -> findViewById<RelativeLayout>(R.id.lay2ndInn).callOnClick()
            3 -> findViewById<RelativeLayout>(R.id.lay3rdInn).callOnClick()
            4 -> findViewById<RelativeLayout>(R.id.lay4thInn).callOnClick()
        }
    }

    inner class GenerateNewData(isPreview: Boolean) : AsyncTask<Void, Void, Void>() {
        lateinit var progressDialog: ProgressDialog
        var isPreview = isPreview
        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog is not cancelable and stays up until onPostExecute hides it.
            progressDialog = Utils.showProgress(this@ScoreboardEditActivityKt, getString(R.string.generating_scorecard_data), false)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // Regeneration runs on the background thread, so no views are touched here.
            val scoreboardGenerateManager = ScoreboardGenerateManager(matchId, matchInningsSize, isLiveMatch, matchInning)
            scoreboardGenerateManager.executeTask()
            return null
        }

        /**
         * changeData is lateinit and is read on both branches, so it must be assigned before this
         * task runs or this throws.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            Utils.hideProgress(progressDialog)
            // A live match hands the change list back to the caller and closes. Otherwise the
            // preview screen opens and its result comes back under request code 13.
            if (isLiveMatch) {
                val returnIntent = Intent()
                returnIntent.putExtra("filter_data_list", changeData.toString())
                setResult(RESULT_OK, returnIntent)
                this@ScoreboardEditActivityKt.finish()
            } else {
                if (!isScorer) {
                    // An analytics failure is swallowed so it cannot block the preview.
                    try {
                        FirebaseHelper.getInstance(this@ScoreboardEditActivityKt).logEvent("captain_edit_scorecard")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val intent = Intent(this@ScoreboardEditActivityKt, PreviewScoreboardActivity::class.java)
                intent.putExtra("match_id", matchId)
                intent.putExtra("filter_data_list", changeData.toString())
                startActivityForResult(intent, ballTypeThirteen)
            }
        }
    }
}
