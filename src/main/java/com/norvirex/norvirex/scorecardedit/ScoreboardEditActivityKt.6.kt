package com.norvirex.norvirex.scorecardedit

import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import org.json.JSONObject

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {
    private var teamAId = 0
    private var teamBId = 0
    private var team1Id = 0
    private var myId = -1
    private var scorer = false
    private var groundId = 0
    private var tournamentId = 0
    private var roundId = 0
    private var teamACaptainId = 0
    private var teamBCaptainId = 0
    private var teamAWicketKeeperId = 0
    private var teamBWicketKeeperId = 0
    private var cityId = 0
    private val editState = 0
    private lateinit var ballType: String
    private var batsmanView: View? = null
    private var groundName: String =""


    fun showMatchDetails(jsonObject: JSONObject) {
        groundName = jsonObject.optString("ground_name")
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
            scorer = true
            // A tournament with no round name shows the add label in place of the round.
            if (!Utils.isEmptyString(jsonObject.optString("tournament_round_name"))) {
                findViewById<TextView>(R.id.tvRoundGroup).text = Html.fromHtml(Utils.getUnderLineHtml(jsonObject.optString("tournament_round_name")))
            } else {
                // if round is not added then add round and group
                findViewById<TextView>(R.id.tvRoundGroup).text = Html.fromHtml(getString(R.string.btn_title_add))
            }
        } else {
            findViewById<LinearLayout>(R.id.layRoundGroup).visibility = View.GONE
        }

        // Both team_a and team_b must be present, because their ids are read below without a null
        // check.
        var teamA = jsonObject.optJSONObject("team_a")
        var teamB = jsonObject.optJSONObject("team_b")

        teamAId = teamA.optInt("id")
        teamBId = teamB.optInt("id")
        //jo score add karaa hai uske teams uper aengi
        if (team1Id != teamAId) {
            teamA = jsonObject.optJSONObject("team_b")
            teamB = jsonObject.optJSONObject("team_a")

            teamAId = teamA.optInt("id")
            teamBId = teamB.optInt("id")
        }
        val captainA = teamA.optJSONObject("captain_info")
        val captainB = teamB.optJSONObject("captain_info")
        val wicketKeeperA = teamA.optJSONObject("wicket_keeper_info")
        val wicketKeeperB = teamB.optJSONObject("wicket_keeper_info")

        // A missing captain_info or wicket_keeper_info leaves the id at 0.
        teamACaptainId = captainA?.optInt("player_id") ?: 0
        teamBCaptainId = captainB?.optInt("player_id") ?: 0
        teamAWicketKeeperId = wicketKeeperA?.optInt("player_id") ?: 0
        teamBWicketKeeperId = wicketKeeperB?.optInt("player_id") ?: 0
        findViewById<TextView>(R.id.tvCaptains).text = Html.fromHtml(Utils.getUnderLineHtml(captainA?.optString("player_name", "")) + ", " + Utils.getUnderLineHtml(captainB?.optString("player_name", "")))
        var wktKeeper = ""
        // Keeper names are joined as "A, B". When only one is set it shows alone.
        if (!Utils.isEmptyString(wicketKeeperA?.optString("player_name", "")) && wicketKeeperA != null)
            wktKeeper = wicketKeeperA.optString("player_name", "")

        if (!Utils.isEmptyString(wicketKeeperB?.optString("player_name", ""))) {
            wktKeeper = if (wktKeeper.isNotBlank()) {
                wktKeeper + ", " + (wicketKeeperB?.optString("player_name", "") ?: "")
            } else {
                wicketKeeperB?.optString("player_name", "") ?: ""
            }
        }

        // With no keeper name at all, an underlined prompt to set one is shown instead.
        findViewById<TextView>(R.id.tvWicketKeepers).text = Html.fromHtml(if (Utils.isEmptyString(wktKeeper)) "<u>" + getString(R.string.set_keeper) + "</u>" else Utils.getUnderLineHtml(wktKeeper))
        // A tournament match always grants scorer rights. Otherwise they are denied only when myId
        // equals either captain id. myId starts at -1, so a missing captain (id 0) never matches
        // it.
        if (!scorer) {
            scorer = (myId != teamACaptainId && myId != teamBCaptainId)
        }
    }

    fun displayBallHelp() {
        val sp = PreferenceUtil.getInstance(this@ScoreboardEditActivityKt, AppConstants.APP_PREF)
        if ((sp.getBoolean("keyEditScoreHelp", false))) {
        } else {
            try {
                Handler().postDelayed({ showBallsShowcase(this) }, 600)
                // The flag is saved as soon as the showcase is scheduled, so the help appears at
                // most once even if the screen closes within the 600 ms delay.
                PreferenceUtil.getInstance(this@ScoreboardEditActivityKt, AppConstants.APP_PREF).putBoolean("keyEditScoreHelp", true)
            } catch (exception: java.lang.Exception) {
                exception.printStackTrace()
            }
        }
    }
}
