package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.content.Intent
import android.view.View
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Ground
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.OverCommentaryData
import com.norvirex.norvirex.model.Player
import com.orhanobut.logger.Logger
import org.json.JSONArray

/**
 * Screen for editing a finished or live scorecard; edit screens report back through
 * onActivityResult, and each accepted edit is logged and reveals the publish button.
 */
class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener,
        OnMatchOverClickListner, InsightsFilter {

    var matchInnings = 0
    var newPlayer: Player? = null
    lateinit var changeData: JSONArray

    /**
     * Ball picked from the scorecard, kept so the edit or delete choice in onApplyFilter acts on
     * it.
     */
    private var editBallInnings = 0
    private var editBallPosition = 0
    private var editBallParentPosition = 0
    private var liveMatch = false

    var team1Id = 0
    var team2Id = 0
    var matchId = 0
    var groundId = 0
    var teamACaptainId = 0
    var teamBCaptainId = 0
    var teamAWicketKeeperId = 0
    var teamBWicketKeeperId = 0
    var currentInning = 0

    lateinit var matchTitle: String
    lateinit var team1: String
    lateinit var team2: String
    lateinit var groundName: String

    lateinit var overData1stInn: ArrayList<OverCommentaryData>
    lateinit var overData2ndInn: ArrayList<OverCommentaryData>
    lateinit var overData3rdInn: ArrayList<OverCommentaryData>
    lateinit var overData4thInn: ArrayList<OverCommentaryData>

    // request codes of the edit screens, assigned when the activity is created
    private val activityResultCode: Int
    private val captainsRequestCode: Int
    private val overLimit: Int
    private val editState: Int

    private val ballTypeOne: Int
    private val ballTypeTwo: Int
    private val ballTypeThree: Int
    private val ballTypeFour: Int
    private val ballTypeFive: Int
    private val ballTypeSix: Int
    private val ballTypeSeven: Int
    private val ballTypeEight: Int
    private val ballTypeNine: Int
    private val ballTypeTen: Int
    private val ballTypeEleven: Int
    private val ballTypeTwelve: Int
    private val ballTypeThirteen: Int

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            // Request codes one to four lead to a bowler-change confirmation and five to eight to
            // a batsman-change dialog, in both cases passing the returned intent on.
            if (requestCode == ballTypeOne || requestCode == ballTypeTwo || requestCode == ballTypeThree || requestCode == ballTypeFour) {
                showChangeBowlerConfirmDialog(requestCode, data)
                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE

            } else if (requestCode == ballTypeFive || requestCode == ballTypeSix || requestCode == ballTypeSeven || requestCode == ballTypeEight) {
                showBatsmanChangeDialog(requestCode, data)
                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE

            } else if (requestCode == ballTypeNine) {


                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE
                // parentPosition indexes the over in overData1stInn and position the ball inside
                // it. A null intent or null extras throws here or at the !! below.
                val position = data!!.extras?.getInt("position")
                val parentPosition = data?.extras?.getInt("extra_parent_position")
                val ballStatistics = data?.extras?.getParcelable<OverBall>("extra_ball_statistics")
                // The old ball is read before it is replaced, so logBallChanges can compare old
                // and new.
                var oldBall = overData1stInn[parentPosition!!].balls!![position!!]

                if(ballStatistics!=null)
                    logBallChanges(oldBall,ballStatistics)

                ballStatistics?.let {
                    overData1stInn[parentPosition].balls!![position] = it
                }
                adapter1stInn.notifyDataSetChanged()

                // This runs even when no ball came back, because it sits outside the null check.
                NorviRex.getApp().database.updateBallAfterChanges(ballStatistics)

                // to update dismiss type flag in match_player table
                if ((ballStatistics?.dismissTypeId ?: 0) > 0) {
                    // The last argument is the innings number, 1 here and 2, 3 and 4 in the
                    // branches below.
                    NorviRex.getApp().database.updateMatchPlayerBat(ballStatistics, matchId, 1)
                }


            } else if (requestCode == ballTypeTen) {

                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE
                val position = data!!.extras?.getInt("position")
                val parentPosition = data?.extras?.getInt("extra_parent_position")
                val ballStatistics = data?.extras?.getParcelable<OverBall>("extra_ball_statistics")
                // Unlike the first innings, missing indexes fall back to 0, the first ball of the
                // first over.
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
                    // Logging and replacement share one null check here, with the same effect as
                    // the let blocks above.
                    overData4thInn[parentPosition?:0].balls!![position?:0] = ballStatistics
                }

                adapter4thInn.notifyDataSetChanged()

                NorviRex.getApp().database.updateBallAfterChanges(ballStatistics)

                // to update dismiss type flag in match_player table
                if ((ballStatistics?.dismissTypeId ?: 0) > 0) {
                    NorviRex.getApp().database.updateMatchPlayerBat(ballStatistics, matchId, 4)
                }


            } else if (requestCode == ballTypeThirteen) {
                findViewById<Button>(R.id.btnPublish).visibility = View.VISIBLE
                // This result carries no ball, so the score is recomputed instead.
                syncScoreAfterEdit()
            }

            else if (requestCode == captainsRequestCode) {


                /*************************Captains********************* */

                val newTeamACaptainId = NorviRex.getApp().database.getCaptainPlayer(matchId, team1Id)
                    ?.pkPlayerId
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
                if (newTeamACaptainId == null || teamACaptainId != newTeamACaptainId) {
                    val logTitle = getBallLabelOrNow()
                    val detail = getString(
                        R.string.captain_change_detail,
                        NorviRex.getApp().database.getPlayerName(newTeamACaptainId ?: 0) + "(" + team1 + ")",
                        NorviRex.getApp().database.getPlayerName(teamACaptainId) + "(" + team1 + ")"
                    )
                    addLogEntry(logTitle, detail)
                }

                // add captain log if team b captain is changed
                if (newTeamBCaptainId == null || teamBCaptainId != newTeamBCaptainId) {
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

                    // With both old and new keeper set, the log names both. With only a new
                    // keeper, it records the assignment alone. A cleared keeper (null or 0) is
                    // never logged, although the ids differ.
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

                // Runs after the log checks, which must compare against the old ids. Stored ids
                // are replaced only by positive ones, so a cleared captain or keeper keeps its old
                // id.
                updateMatchInfo()

            } else if (requestCode == overLimit) {
                // Both this result and the one below only reload the whole scorecard.
                loadScoreCard(true)
            } else if (requestCode == activityResultCode) {
                loadScoreCard(true)
            } else if (requestCode == editState) {

                /*************************Ground********************* */

                if (data!!.extras != null) {
                    // When extras exist, the ground parcelable must be present or this line
                    // throws.
                    val ground = data!!.extras!!.getParcelable<Ground>("extra_ground_id")!!
                    val currentGroundId = ground.pkGroundId

                    // add log if ground is changed
                    if (groundId != currentGroundId) {
                        // Runs before groundId and groundName are overwritten, so the detail shows
                        // the new name first and the old name second.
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
                        // Id 0 marks a ground typed by hand, so its name is kept. For a picked
                        // ground, groundName is not updated here.
                        groundName = ground.groundName!!
                    }

                    // update ground id
                    groundId = currentGroundId
                    Logger.d("ground name " + ground.groundName + "  ground ID " + ground.pkGroundId)

                }

                updateMatchInfo()
            }
        }


    }

    /**
     * 0 opens the stored ball for editing, 1 asks for delete confirmation, and any other value
     * does nothing.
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

    override fun onBackPressed() {
        // The change log goes back to the caller only for a live match with at least one change.
        // Otherwise no result is set before finish.
        if (liveMatch && changeData.length() > 0) {
            val returnIntent = Intent()
            returnIntent.putExtra("filter_data_list", changeData.toString())
            setResult(Activity.RESULT_OK, returnIntent)
        }
        finish()
    }
}
