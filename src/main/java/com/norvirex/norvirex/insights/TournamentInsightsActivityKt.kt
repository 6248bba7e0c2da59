/*
 * Shows tournament insights in a fragment and lets the user narrow them by ground and team. On
 * start it puts TournamentInsightsFragmentKt in the container and, 800 ms later, hands it the
 * tournament id and the current filters. Tapping the filter action fetches the ground and team
 * lists once, then opens FilterTournamentInsightsActivity with them. The lists that screen returns
 * are kept, turned into groundId and teamIds, counted into the toolbar badge, and the fragment is
 * placed again and given the new filters. filterCount and txtViewCount are shared between menu
 * setup and result handling, so the badge is restored whenever the menu is rebuilt.
 */
package com.norvirex.norvirex.insights

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.AnalysisFilterPlayer
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.filter.FilterTournamentInsightsActivity
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.tournament.TournamentTeamFragment
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class TournamentInsightsActivityKt : BaseActivity(), AnalysisFilterPlayer {
    /**
     * Taken from the tournament_id extra, 0 when absent, and sent both to the filter-data request
     * and to the fragment.
     */
    internal var tournamentId: Int = 0
    var tournamentTeams: TournamentTeamFragment? = null
    /**
     * Set only when the isSample extra is true.
     */
    var isSample = false
    /**
     * Comma-separated ids of checked teams; null until a filter result has at least one checked
     * team.
     */
    private var teamIds: String? = null
    internal var frgTournament: TournamentInsightsFragmentKt? = null
    private var filterActionView: View? = null
    /**
     * Total of checked grounds plus checked teams; reset in onActivityResult and raised by
     * joinCheckedIds.
     */
    private var filterCount = 0
    /**
     * Badge inside the filter action view; null until onCreateOptionsMenu runs, and
     * updateFilterCount does nothing while it is null.
     */
    internal var txtViewCount: TextView? = null
    private var selectedGroundIndex = 0
    internal var showFilter = false
    /**
     * Team choices with their check state; filled by loadFilterData, then replaced by the list the
     * filter screen returns, so checks survive between openings.
     */
    var teams = ArrayList<FilterModel>()
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    val RC_FILTER = 501
    internal var tournamentName: String? = ""
    private var proFromTag: String? = ""
    /**
     * Single checked ground id, or -1 while no single ground is chosen.
     */
    private var groundId = -1
    var groundList = ArrayList<FilterModel>()

    /**
     * When isSample is true, shows the sample note and gives the main container 36 dp of bottom
     * padding to make room for it, and rebuilds the options menu; otherwise hides the note and
     * removes the padding.
     */
    fun updateSampleNote() {
        if (intent.hasExtra("isSample") && intent.extras!!.getBoolean("isSample", false)) {
            isSample = intent.extras!!.getBoolean("isSample", false)
            invalidateOptionsMenu()
            findViewById<LinearLayout>(R.id.lnrSampleNote).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rtlMainContainer).setPadding(0, 0, 0, Utils.convertDp2Pixels(this@TournamentInsightsActivityKt, 36))
        } else {
            findViewById<LinearLayout>(R.id.lnrSampleNote).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rtlMainContainer).setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Joins the ids of checked items with commas and adds one to filterCount for each checked
     * item, so callers must reset filterCount first. Example: ids 4 and 7 checked and 9 unchecked
     * give "4,7" and add 2. Returns null when the list is null, empty or has nothing checked.
     */
    private fun joinCheckedIds(list: ArrayList<FilterModel>?): String? {
        var ids: String? = null
        if (list != null && list.size > 0) {
            val numbers = list.size
            for (i in 0 until numbers) {
                val item = list[i]
                if (item.isCheck) {
                    filterCount++
                    ids = if (Utils.isEmptyString(ids)) {
                        item.id
                    } else {
                        ids + "," + item.id
                    }
                }
            }
        }

        return ids
    }

    /**
     * Fetches the ground and team choices for tournamentId behind a progress dialog and, on
     * success, opens the filter screen with them.
     */
    private fun loadFilterData() {
        var dialog = Utils.showProgress(this@TournamentInsightsActivityKt, true)

        val apiName = "get-tournament-ground-details-data"
        ApiCallManager.enqueue(apiName, NorviRex.apiClient.getTournamentInsightsFilterData(Utils.udid(this), NorviRex.getApp().accessToken, tournamentId),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Drops the response once the activity is finishing.
                    if (isFinishing) {
                        return
                    }
                    // On an error the lists stay as they were and the filter screen is not opened.
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("err $err")
                        showBottomErrorBar(this@TournamentInsightsActivityKt, err.message!!)
                        return
                    }
                    Logger.d("get-tournament-ground-details-data ${response?.data}")
                    var jsonObject: JSONObject? = null
                    try {
                        jsonObject = response?.jsonObject
                        Logger.d("getTeamFilter response: $jsonObject")
                        // Both lists are cleared before refilling, so a repeated load does not
                        // duplicate entries. If the response holds no JSON object, they stay empty
                        // and the filter screen is not opened.
                        groundList.clear()
                        teams.clear()
                        jsonObject?.let {

                            val grounds = jsonObject.optJSONArray("grounds")
                            grounds?.let {
                                for (i in 0 until grounds.length()) {
                                    val spinner = FilterModel()
                                    // Missing keys become empty strings through optString.
                                    spinner.id = grounds.optJSONObject(i).optString("ground_id")
                                    spinner.name = grounds.optJSONObject(i).optString("name")
                                    spinner.isCheck = false
                                    groundList.add(spinner)
                                }
                            }

                            // This local array shadows the teams field, so the field is reached
                            // through the activity qualifier below.
                            val teams = jsonObject.optJSONArray("teams")
                            teams?.let {
                                for (i in 0 until teams.length()) {
                                    val spinner = FilterModel()
                                    spinner.id = teams.optJSONObject(i).optString("team_id")
                                    spinner.name = teams.optJSONObject(i).optString("team_name")
                                    spinner.isCheck = false
                                    this@TournamentInsightsActivityKt.teams.add(spinner)
                                }
                            }
                            // Opens the filter screen only after both lists are filled.
                            onFilterActivity()
                        }

                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }

                    Utils.hideProgress(dialog)
                }

            })
    }

    /**
     * Puts a fresh TournamentInsightsFragmentKt into the container on the back stack and schedules
     * pushDataToFragment. It then reads the optional pro_from_tag source and logs a visit event
     * with that source and the tournament id. Any exception from the analytics call is printed and
     * ignored.
     */
    fun initScreen() {
        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE
        frgTournament = TournamentInsightsFragmentKt()
        frgTournament?.run {
            supportFragmentManager.beginTransaction().replace(R.id.container, this).addToBackStack(null)
            .commit()
            // Give the fragment time to attach before handing it the data
            Handler().postDelayed({
                pushDataToFragment()
            }, 800)
        }
        if (this.intent.hasExtra("pro_from_tag")) {
            proFromTag = this.intent.extras!!.getString("pro_from_tag")
        }

        try {
            FirebaseHelper.getInstance(this@TournamentInsightsActivityKt)
                .logEvent("pro_tournament_insights_visit", "source", proFromTag, "tournamentId", tournamentId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends the tournament id, ground id, team ids and the "tournament" mode to the fragment;
     * before any filter is applied, groundId is -1 and teamIds is null.
     */
    fun pushDataToFragment() {
        frgTournament?.setData(tournamentId, groundId, teamIds, "tournament")
    }

    /**
     * Same call as pushDataToFragment, run after a filter result.
     */
    fun pushDataToFragmentAfterFilter() {
        frgTournament?.setData(tournamentId, groundId, teamIds, "tournament")
    }
    /**
     * Retry handler of the no-internet view; repeats the normal start-up.
     */
    fun retryLoad(view: View) {
        initScreen()
        updateSampleNote()
    }

    /**
     * Loads choices from the server only when both lists are empty; afterwards the kept lists,
     * with their checks, go straight to the filter screen.
     */
    fun onFilterButtonClick(v: View) {
        if (groundList.isEmpty() && teams.isEmpty()) {
            loadFilterData()
        } else
            onFilterActivity()
    }

    /**
     * Hides the badge for zero, otherwise shows the count as text.
     */
    private fun updateCountView(numbers: Int) {
        if (numbers == 0)
            txtViewCount?.visibility = View.GONE
        else {
            txtViewCount?.visibility = View.VISIBLE
            txtViewCount?.text = numbers.toString()
        }
    }

    /**
     * Only an OK result for RC_FILTER with data is handled; a cancelled filter screen leaves the
     * filters and lists unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_FILTER && data != null) {
            // Reset because each joinCheckedIds call below adds the checked items it finds, so the
            // two calls count grounds and teams together.
            filterCount = 0
            // Both extras are asserted non-null, so a result missing either list throws.
            groundList = data.getParcelableArrayListExtra("extraGroundList")!!
            teams = data.getParcelableArrayListExtra("teams")!!
            // -1 when the checked grounds do not form a single numeric id
            groundId = joinCheckedIds(groundList)?.toIntOrNull()?:-1
            teamIds = joinCheckedIds(teams)
            // Example: one ground and teams 3 and 8 checked give that ground as groundId, teamIds
            // "3,8" and a badge of 3. Two grounds checked give groundId -1, but both still count
            // toward the badge.
            if (filterCount > 0)
                updateFilterCount(filterCount)
            else
                updateFilterCount(0)

            // Rebuilds the menu; onCreateOptionsMenu then restores the badge from filterCount.
            invalidateOptionsMenu()

            // Puts the same fragment instance back in the container and, after 800 ms, hands it
            // the new filters.
            frgTournament?.run {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, this).addToBackStack(null)
                    .commit()
                Handler().postDelayed({
                    pushDataToFragmentAfterFilter()
                }, 800)
            }
        }
    }

    /**
     * Only the ground index is kept; the other arguments are ignored, and a null index throws.
     */
    override fun onApplyFilter(selectedGroundIndex: Int?, batId: String?, bowlId: String?, type: String?, note: SpannableString?) {
        this.selectedGroundIndex = selectedGroundIndex!!
    }

    /**
     * Back and the toolbar home button both finish with RESULT_OK and a slide transition.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        Utils.finishActivitySlide(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ground_insights)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        tournamentId = intent.getIntExtra("tournament_id", 0)
        if (intent.hasExtra("title")) {
            tournamentName = intent.getStringExtra("title")
            title = tournamentName
        }
        supportActionBar!!.elevation = 0F
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Without network, the no-internet layout is shown with a retry callback, and neither the
        // fragment nor the sample note is set up.
        if (!Utils.isNetworkAvailable(this@TournamentInsightsActivityKt)) {
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.rtlMainContainer) {
                retryLoad(it)
            }
        } else {
            findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE
            initScreen()
            updateSampleNote()
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu, so the badge view is looked up anew and
     * refilled from filterCount; the cast throws if the action view has no txtCount.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        val filterMenuItem = menu.findItem(R.id.action_filter)
        filterActionView = filterMenuItem.actionView
        txtViewCount = filterActionView?.findViewById<View>(R.id.txtCount) as TextView
        updateFilterCount(filterCount)
        // A custom action view does not route taps through onOptionsItemSelected, so it gets its
        // own click listener.
        filterActionView?.setOnClickListener {
            onFilterButtonClick(it)
        }
        menu.findItem(R.id.action_filter)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Passes both lists with their check state; the filter screen returns them under the same
     * extra keys.
     */
    fun onFilterActivity() {
        val intent = Intent(this@TournamentInsightsActivityKt, FilterTournamentInsightsActivity::class.java)
        intent.putExtra("extraGroundList", groundList)
        intent.putExtra("teams", teams)
        startActivityForResult(intent, RC_FILTER)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(Activity.RESULT_OK)
            Utils.finishActivitySlide(this)
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Posts the badge update to the UI thread; skipped while the menu has not yet created the
     * badge.
     */
    fun updateFilterCount(filterCount: Int) {
        if (txtViewCount != null) {
            this@TournamentInsightsActivityKt.runOnUiThread {
                updateCountView(filterCount)
            }
        }
    }
}
