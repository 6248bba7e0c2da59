package com.norvirex.norvirex.scorecard

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.gson.JsonObject
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse

/**
 * An upcoming match ("matchId"): its teams, tournament, time and ground, its insights, and what its
 * settings allow (deleting it, live streaming). Opened "from_notification", it first checks whether
 * the match is still upcoming.
 */
class UpcomingMatchInfoActivityKt : BaseActivity() {
    var matchId = 0
    var matchTitle = ""
    var tournamentName = ""
    var startDateTime: String? = null
    var dateTime = ""
    var overs = ""
    var userDeleteMatch = false
    var showPhotoOption = false
    var updateMatchRounds = false
    var bonusPointEnable = false
    var enableForPayment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_match_info)
        setTitle(R.string.title_upcoming_match_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        matchId = intent.getIntExtra("matchId", 0)
        findViewById<View>(R.id.btnInsights).setOnClickListener { checkMatchType(true) }
        if (intent.getBooleanExtra("from_notification", false)) checkMatchType(false) else fetchMatchInfo()
    }

    /** Opens what the match's type calls for: its insights ([fromFeed]), else its scorecard once it has begun. */
    private fun checkMatchType(fromFeed: Boolean) {
        ApiCallManager.enqueue("getMatchType", NorviRex.apiClient.getMatchType(Utils.udid(this), NorviRex.getApp().accessToken, matchId),
            MatchTypeCallback(fromFeed, this, matchId, fromFeed))
    }

    fun fetchMatchInfo() {
        val udid = Utils.udid(this)
        val token = NorviRex.getApp().accessToken
        val progress = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_upcoming_match_info", NorviRex.apiClient.getUpcomingMatchInfo(udid, token, matchId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(progress)
                if (err != null) {
                    showBottomErrorBar(this@UpcomingMatchInfoActivityKt, err.message)
                    return
                }
                val match = response!!.jsonObject
                matchTitle = getString(R.string.match_title_teams, match.optString("team_a"), match.optString("team_b"))
                tournamentName = match.optString("tournament_name")
                startDateTime = match.optString("start_datetime")
                dateTime = Utils.changeDateformate(startDateTime, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, hh:mm a")
                overs = getString(R.string.match_overs, match.optString("overs"))
                findViewById<TextView>(R.id.tvMatchTitle).text = matchTitle
                findViewById<TextView>(R.id.tvTournamentName).text = tournamentName
                findViewById<TextView>(R.id.tvDateTime).text = "$dateTime  $overs"
                findViewById<TextView>(R.id.tvGround).text = listOf(match.optString("ground_name"), match.optString("city_name"))
                    .filter { it.isNotEmpty() }.joinToString(", ")
                val activity = this@UpcomingMatchInfoActivityKt
                ApiCallManager.enqueue("get_match_settings", NorviRex.apiClient.getMatchSettings(udid, token, matchId),
                    MatchSettingCallback(Utils.showProgress(activity, true), activity))
                ApiCallManager.enqueue("checkUserCanDeleteMatch", NorviRex.apiClient.checkUserCanDeleteMatch(udid, token, matchId),
                    CheckUserCanDeleteMatchCallback().also { it.matchActivity = activity; it.progressDialog = Utils.showProgress(activity, true) })
            }
        })
    }

    /** Shows the live-stream offer when the match's settings enable it. */
    fun updateLiveStreamView() {
        findViewById<View>(R.id.layLiveStream).visibility = if (enableForPayment) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_upcoming_match_info, menu)
        menu.findItem(R.id.action_delete_match).isVisible = userDeleteMatch
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete_match -> Utils.showAlertNew(this, getString(R.string.delete_match), getString(R.string.delete_match_msg), "",
                true, 0, getString(R.string.btn_delete), getString(R.string.btn_cancel), View.OnClickListener { v ->
                    if (v.id == R.id.btnAction) deleteMatch()
                }, false)
            android.R.id.home -> Utils.finishActivitySlide(this)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun deleteMatch() {
        val request = JsonObject()
        request.addProperty("match_id", matchId)
        ApiCallManager.enqueue("deleteMatch", NorviRex.apiClient.deleteMatch(Utils.udid(this), NorviRex.getApp().accessToken, request),
            DeleteMatchCallback(Utils.showProgress(this, true), this))
    }
}
