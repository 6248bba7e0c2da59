package com.norvirex.norvirex.scorecardedit

import android.content.ContentValues
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.matches.ResumeLiveScoreManager
import com.norvirex.norvirex.model.BallByBallExtendedCommentary
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.BattingDuration
import com.norvirex.norvirex.model.FallOfWicket
import com.norvirex.norvirex.model.Match
import com.norvirex.norvirex.model.MatchNote
import com.norvirex.norvirex.model.MatchOverSummary
import com.norvirex.norvirex.model.MatchScore
import com.norvirex.norvirex.model.OverCommentaryData
import com.norvirex.norvirex.model.Partnership
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.PlayerBattingInfo
import com.norvirex.norvirex.model.PlayerBowlingInfo
import com.norvirex.norvirex.model.PlayingSquad
import com.norvirex.norvirex.model.Team

import java.util.ArrayList

import org.json.JSONObject

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener,
    OnMatchOverClickListner, InsightsFilter {

    var liveMatch: Boolean = false
    var ballType: String = ""

    var lastBall: BallStatistics? = null


    var groundName: String = ""
    var matchId = 0
    var matchResult: String = ""


    val editState = 0

    var editBallPosition: Int = 0
    var editBallParentPosition: Int = 0

    var editBallInnings: Int = 0

    /**
     * Must be assigned before its first read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var overData3rdInn: ArrayList<OverCommentaryData>


    var oldPlayer: Player? = null

    /**
     * Label for the ball being recorded. During a live match with a known last ball it is the
     * formatted ball string; otherwise it is the current date-time, so a live match with no ball
     * recorded yet still gets a timestamp.
     */
    val ballByBallTime: String
        get() {
            if (liveMatch && lastBall != null) {
                return getString(R.string.ball, lastBall!!.getBall())
            }

            return Utils.getMyCurrentDateTime()
        }

    /**
     * Gives the header at the given parent position its plain look: white background, dark text,
     * and grey overs text. Positions outside MATCH_INFO_HEADER..INNINGS_4_HEADER do nothing. The
     * views are looked up on each call and must exist in the current layout, since a missing id
     * fails on the first setTextColor.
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
     * Opens the ball type picker seeded with the current ballType. A theme of 0 keeps the default
     * dialog theme with only the title bar removed, and the tag lets the fragment manager find the
     * dialog again.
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
        try {
            var obj: JSONObject
            val ball = scorecard.optJSONArray(NorviRexContract.BallByBallStatistic.TABLE)
            // The delete runs before the null check, so if the JSON has no ball-by-ball array,
            // this match is left with no ball-by-ball rows at all.
            NorviRex.getApp().database.deleteMatchdata(NorviRexContract.BallByBallStatistic.TABLE, matchId)
            if (ball != null) {
                // One slot per JSON element. A malformed element throws out of the loop into the
                // catch, so insert is only reached with every slot filled.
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



            // For a live match only the ball-by-ball table above is touched, and all other tables
            // keep their current rows.
            if (!liveMatch) {


                // optJSONArray returns null for an absent key or a non-array value, and each block
                // below then skips its insert. For the tables cleared below, the old rows are
                // still removed in that case.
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

                // Only these nine tables are cleared for this match. UserMaster, MatchMaster,
                // TeamMaster and the extended commentary table are inserted below without being
                // cleared here first.
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchScore.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchPlayingSquad.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchPlayerBat.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.BattingDurations.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchPlayerBowl.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.FallOfWicket.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.Partnership.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchNote.TABLE, matchId)
                NorviRex.getApp().database.deleteMatchdata(NorviRexContract.MatchOverSummary.TABLE, matchId)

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

                        // This is assigned on every iteration, so after the loop the shared
                        // ResumeLiveScoreManager.match holds the last row of the array, not the
                        // first.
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
            // Any exception stops the remaining steps and is only printed. Deletes and inserts
            // already done stay applied, so a failure partway through can leave some tables
            // cleared and not refilled.
            e.printStackTrace()
        }

    }

    /**
     * Spins the image about its own centre (0.5, 0.5 of its size) at constant speed. For example,
     * from 0 to 180 with a duration of 300 turns the image upside down in 0.3 seconds.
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
        // Keeps the end angle after the animation finishes; without it the view snaps back to the
        // from angle. Calling again with from and to swapped turns it back.
        animate.fillAfter = true
        animate.interpolator = LinearInterpolator()
        view.startAnimation(animate)
    }

    /**
     * Parent positions of the header rows, matched by styleInningsHeader: 0 is the match info row
     * and 1 to 4 are the innings in order.
     */
    companion object {

        //parent position
        const val MATCH_INFO_HEADER = 0
        const val INNINGS_1_HEADER = 1
        const val INNINGS_2_HEADER = 2
        const val INNINGS_3_HEADER = 3
        const val INNINGS_4_HEADER = 4

    }
}
