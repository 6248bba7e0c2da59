package com.norvirex.norvirex.scorecardedit

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.matches.MatchOfficialSelectionActivity
import com.norvirex.norvirex.matches.MatchTeamActivity
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.OverCommentaryData
import com.norvirex.norvirex.model.PlayerDetail
import com.norvirex.norvirex.search.CityGroundSearchActivityKt
import com.norvirex.norvirex.tournament.MapRoundsGroupsActivityKt
import com.norvirex.stpl.R
import com.orhanobut.logger.Logger

import java.util.ArrayList

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {


    var team1Id: Int = 0
    var team2Id: Int = 0
    /**
     * -1 is the sentinel for an id that is not set.
     */
    var INVALID_CRIC_HEROES_ID = -1
    val captainsRequestCode: Int
    var matchId: Int = 0
    var groundId: Int = 0
    var tournamentId: Int = 0
    val overLimit: Int
    val activityResultCode: Int
    val editState: Int
    val ballTypeFive: Int
    val ballTypeSix: Int
    val ballTypeSeven: Int
    val ballTypeEight: Int

    lateinit var team1: String
    lateinit var team2: String
    var matchInning: Int = 0
    var roundId: Int = 0
    var cityId: Int = 0
    var scorer: Boolean = false

    //rv
    var overData1stInn: ArrayList<OverCommentaryData> = ArrayList()
    var overData2ndInn: ArrayList<OverCommentaryData> = ArrayList()
    var overData3rdInn: ArrayList<OverCommentaryData> = ArrayList()
    var overData4thInn: ArrayList<OverCommentaryData> = ArrayList()


    override fun onBallClick(ball: OverBall, position: Int, parentPosition: Int, inning: Int) {

        Logger.d("${ball.ball}  pos $position  parnt pos $parentPosition")

        // Scorers can edit every ball. An extra with no dismissal opens the quick dialog; a
        // dismissal or a regular ball opens the full edit screen.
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
            // Every ball that passes neither check ends here.
            CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
        }


    }

    override fun onBatsmanClick(player: PlayerDetail, position: Int, parentPosition: Int, inning: Int) {

        Logger.d("${player.playerName}  pos $position  parnt pos $parentPosition")
        var reqCode: Int = 0
        val intent = Intent(this, ChangesPlayerActivityKt::class.java)
        // The inning (1 to 4) picks both the over list and the request code. Any other value adds
        // no player extras and leaves reqCode at 0. The batsmen list must be non-null and position
        // in range, or the lookup throws.
        when (inning) {
            1 -> {
                intent.putExtra("extra_player", overData1stInn[parentPosition].batsmen!![position])
                intent.putExtra("teamId", overData1stInn[parentPosition].batsmen!![position].teamId)
                // Each inning has its own request code, which is the only thing that ties a
                // returned result to its inning.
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
        // Both positions are passed on so the opened screen knows which batsman row, and which
        // over, was tapped.
        intent.putExtra("position", position)
        intent.putExtra("extra_parent_position", parentPosition)

        // Scorers may change any batsman; others only when matchesBowlerForType accepts the
        // player's team. The intent is built before this check, so the lookups above can throw
        // even when the tap ends in the rights error.
        if (scorer || matchesBowlerForType(player.teamId)) {
            startActivityForResult(intent, reqCode)
        } else {
            CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
        }
    }

    override fun onClick(v: View?) {
        // A null view throws here; every handled id comes from a click on a real view.
        when (v!!.id) {
            // The header and its arrow toggle the same panel. The visibility check decides whether
            // to collapse or expand. Panel index 0 is match info and 1 to 4 are the innings.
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

            // Each inning's arrow and header row share one toggle, with the inning number as the
            // panel index.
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
            // Wicket keepers and captains open the same team screen with the same request code, so
            // their results cannot be told apart by code.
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
            R.id.tvGroundCity -> {
                if (scorer) {
                    val intent = Intent(this, CityGroundSearchActivityKt::class.java)
                    intent.putExtra("extra_is_city_search", false)
                    intent.putExtra("city_id", cityId)
                    intent.putExtra("tournament_id", tournamentId)
                    // editState serves as the request code for the ground search result.
                    startActivityForResult(intent, editState)
                } else
                    CommonUtilsKt.showBottomErrorBar(this, getString(com.norvirex.norvirex.R.string.error_edit_rights))
            }
            // Non-scorers get no error bar here, unlike the other edit actions. The tap is simply
            // ignored.
            R.id.tvRoundGroup -> {
                if (scorer) {
                    intent = Intent(this, MapRoundsGroupsActivityKt::class.java)
                    intent.putExtra("tournament_id", tournamentId)
                    intent.putExtra("matchId", matchId)
                    intent.putExtra("tournament_round_id", roundId)
                    // overLimit serves as the request code for the round/group result.
                    startActivityForResult(intent, overLimit)
                }
            }

            // Publishing is not gated on the scorer flag.
            R.id.btnPublish -> {
                GenerateNewData(true).execute()
            }
            // Only scorers can change the ball type.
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


}
