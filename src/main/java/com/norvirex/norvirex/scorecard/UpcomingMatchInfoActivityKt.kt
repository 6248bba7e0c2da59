/*
 * Drives the upcoming-match screen. It loads the match by id and fills the header views, then
 * starts two more requests: one for the match settings and one for whether the user may delete the
 * match. Each menu action enqueues one API call that shows its own progress dialog and hands this
 * activity to a callback class. The live-stream button binds to the streaming app's service, and
 * onDestroy releases that binding. When opened from a notification, the screen asks for the match
 * type first instead of loading the match info.
 */
package com.norvirex.norvirex.scorecard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.gson.JsonArray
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
import com.norvirex.streaming.service.IVideoAnalystService

/**
 * An upcoming match ("matchId"): its teams, tournament, time and ground, its insights, and what its
 * settings allow (deleting it, bonus points, live streaming through the streaming app's video
 * analyst service); it can also be paused or ended. Opened "from_notification", it first checks
 * whether the match is still upcoming.
 */
class UpcomingMatchInfoActivityKt : BaseActivity() {
    /**
     * Read from the intent, 0 when absent, and sent unchanged in every request this screen makes.
     */
    var matchId = 0
    var matchTitle = ""
    var tournamentName = ""
    var startDateTime: String? = null
    var dateTime = ""
    var overs = ""
    /**
     * onCreateOptionsMenu reads userDeleteMatch and bonusPointEnable to show or hide menu items,
     * and updateLiveStreamView reads enableForPayment. These public flags stay false until
     * something sets them.
     */
    var userDeleteMatch = false
    var showPhotoOption = false
    var updateMatchRounds = false
    var bonusPointEnable = false
    var enableForPayment = false
    /**
     * The match's video_analyst object as JSON text, or null when the response has none.
     */
    var videoAnalyst: String? = null
    var videoAnalystService: IVideoAnalystService? = null
    /**
     * The connection is given its back-reference to this activity as soon as it is built, before
     * any bind happens.
     */
    private val videoServiceConnection = VideoServiceConnection().also { it.matchActivity = this }
    /**
     * True only while a bindService call has succeeded. It guards both against binding a second
     * time and the unbind in onDestroy.
     */
    private var videoServiceBound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_match_info)
        setTitle(R.string.title_upcoming_match_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        matchId = intent.getIntExtra("matchId", 0)
        // Passing true marks the request as coming from the insights button.
        findViewById<View>(R.id.btnInsights).setOnClickListener { checkMatchType(true) }
        findViewById<View>(R.id.btnLiveStream).setOnClickListener { bindVideoService() }
        // A notification launch checks the match type instead of loading the info, so the header
        // is not filled on that path here.
        if (intent.getBooleanExtra("from_notification", false)) checkMatchType(false) else fetchMatchInfo()
    }

    /** Opens what the match's type calls for: its insights ([fromFeed]), else its scorecard once it has begun. */
    private fun checkMatchType(fromFeed: Boolean) {
        ApiCallManager.enqueue("getMatchType", NorviRex.apiClient.getMatchType(Utils.udid(this), NorviRex.getApp().accessToken, matchId),
            MatchTypeCallback(fromFeed, this, matchId, fromFeed))
    }

    fun fetchMatchInfo() {
        // The udid and token are read once, and the follow-up settings and delete checks reuse
        // them.
        val udid = Utils.udid(this)
        val token = NorviRex.getApp().accessToken
        val progress = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_upcoming_match_info", NorviRex.apiClient.getUpcomingMatchInfo(udid, token, matchId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // The progress dialog is hidden before the error check, so it also closes when the
                // call fails.
                Utils.hideProgress(progress)
                if (err != null) {
                    showBottomErrorBar(this@UpcomingMatchInfoActivityKt, err.message)
                    return
                }
                // When there is no error the response is treated as present, and a null response
                // at this point would throw.
                val match = response!!.jsonObject
                matchTitle = getString(R.string.match_title_teams, match.optString("team_a"), match.optString("team_b"))
                tournamentName = match.optString("tournament_name")
                startDateTime = match.optString("start_datetime")
                // Reformats the server's local time (year-month-day, "T", 24-hour time) into day,
                // short month name and year followed by a 12-hour clock time.
                dateTime = Utils.changeDateformate(startDateTime, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, hh:mm a")
                overs = getString(R.string.match_overs, match.optString("overs"))
                videoAnalyst = match.optJSONObject("video_analyst")?.toString()
                findViewById<TextView>(R.id.tvMatchTitle).text = matchTitle
                findViewById<TextView>(R.id.tvTournamentName).text = tournamentName
                findViewById<TextView>(R.id.tvDateTime).text = "$dateTime  $overs"
                // Ground and city are joined with a comma, skipping whichever is empty, so a
                // missing city shows only the ground.
                findViewById<TextView>(R.id.tvGround).text = listOf(match.optString("ground_name"), match.optString("city_name"))
                    .filter { it.isNotEmpty() }.joinToString(", ")
                val activity = this@UpcomingMatchInfoActivityKt
                // Both follow-up calls start only after the match info has arrived, and each shows
                // its own progress dialog.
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
        // Visibility follows the flags as they are when the menu is built, so a later change to a
        // flag appears only after the menu is rebuilt.
        menu.findItem(R.id.action_delete_match).isVisible = userDeleteMatch
        menu.findItem(R.id.action_bonus_point).isVisible = bonusPointEnable
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The delete request is sent only when the tapped view is the dialog's action button,
            // btnAction.
            R.id.action_delete_match -> Utils.showAlertNew(this, getString(R.string.delete_match), getString(R.string.delete_match_msg), "",
                true, 0, getString(R.string.btn_delete), getString(R.string.btn_cancel), View.OnClickListener { v ->
                    if (v.id == R.id.btnAction) deleteMatch()
                }, false)
            R.id.action_bonus_point -> ApiCallManager.enqueue("get_match_teams_points",
                NorviRex.apiClient.getMatchTeamsPoints(Utils.udid(this), NorviRex.getApp().accessToken, matchId),
                ShowBonusPointOptionsCallback(Utils.showProgress(this, true), this))
            R.id.action_pause_match -> choosePauseEvent()
            R.id.action_end_match -> Utils.showAlertNew(this, getString(R.string.end_match), getString(R.string.end_match_msg), "",
                true, 0, getString(R.string.btn_yes), getString(R.string.btn_cancel), View.OnClickListener { v ->
                    if (v.id == R.id.btnAction) {
                        ApiCallManager.enqueue("setMatchEnd", NorviRex.apiClient.setMatchEnd(Utils.udid(this), NorviRex.getApp().accessToken, matchRequest()),
                            SetMatchEndCallback(Utils.showProgress(this, true), this))
                    }
                }, false)
            android.R.id.home -> Utils.finishActivitySlide(this)
        }
        // The base activity's result is returned for every item after the handling above, so the
        // base class also sees the home item and any other id.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every request starts from an object that holds only match_id, and each caller adds its own
     * fields to it.
     */
    private fun matchRequest() = JsonObject().apply { addProperty("match_id", matchId) }

    private fun deleteMatch() {
        ApiCallManager.enqueue("deleteMatch", NorviRex.apiClient.deleteMatch(Utils.udid(this), NorviRex.getApp().accessToken, matchRequest()),
            DeleteMatchCallback(Utils.showProgress(this, true), this))
    }

    /** Sends the bonus points that BonusPointDialogFragment took for each team. */
    fun submitBonusPoints(bonusPoints: JsonArray) {
        val request = matchRequest()
        // The bonus array is attached unchanged under "teams".
        request.add("teams", bonusPoints)
        ApiCallManager.enqueue("submit_bonus_point_match", NorviRex.apiClient.submitBonusPointMatch(Utils.udid(this), NorviRex.getApp().accessToken, request),
            SubmitBonusPointDataCallback(Utils.showProgress(this, true), this))
    }

    /** Asks why the match pauses (for "other", in the user's words), then sends it. */
    private fun choosePauseEvent() {
        // The localized labels themselves are what gets sent as event_type, so the text sent
        // follows the device language.
        val events = listOf(R.string.opt_event_lunch, R.string.opt_event_tea, R.string.opt_event_stumps, R.string.opt_event_other).map { getString(it) }
        AlertDialog.Builder(this).setTitle(R.string.pause_match).setItems(events.toTypedArray()) { _, which ->
            if (events[which] != getString(R.string.opt_event_other)) {
                pauseMatch(events[which], "")
                return@setItems
            }
            val note = EditText(this).apply { setHint(R.string.hint_pause_note) }
            // The note dialog has only a submit button, so dismissing it sends no pause at all.
            AlertDialog.Builder(this).setTitle(R.string.opt_event_other).setView(note)
                .setPositiveButton(R.string.btn_submit) { _, _ -> pauseMatch(events[which], note.text.toString()) }.show()
        }.show()
    }

    private fun pauseMatch(eventType: String, otherNote: String) {
        val request = matchRequest()
        request.addProperty("event_type", eventType)
        request.addProperty("note", otherNote)
        // The callback also receives the event and the note, along with the progress dialog and
        // this activity.
        ApiCallManager.enqueue("setMatchPauseInning", NorviRex.apiClient.setMatchPauseInning(Utils.udid(this), NorviRex.getApp().accessToken, request),
            SetMatchPauseInningCallback(Utils.showProgress(this, true), this, eventType, otherNote))
    }

    /** Hands the match to the streaming app's video analyst service (VideoServiceConnection). */
    private fun bindVideoService() {
        // If the service is already bound, a second tap on the button does nothing.
        if (videoServiceBound) return
        val intent = Intent(VIDEO_ANALYST_ACTION).setPackage(STREAMING_APP)
        // resolveService first checks that the streaming app offers the action, and bindService
        // runs only if it does. Either failure leaves the flag false and shows the error bar.
        videoServiceBound = packageManager.resolveService(intent, 0) != null && bindService(intent, videoServiceConnection, Context.BIND_AUTO_CREATE)
        if (!videoServiceBound) showBottomErrorBar(this, getString(R.string.error_streaming_app_missing))
    }

    override fun onDestroy() {
        // Unbinds only when the bind succeeded, because unbinding a connection that was never
        // bound is an error on Android.
        if (videoServiceBound) unbindService(videoServiceConnection)
        super.onDestroy()
    }

    companion object {
        const val STREAMING_APP = "com.norvirex.streaming"
        const val VIDEO_ANALYST_ACTION = "com.norvirex.streaming.service.VIDEO_ANALYST"
    }
}
