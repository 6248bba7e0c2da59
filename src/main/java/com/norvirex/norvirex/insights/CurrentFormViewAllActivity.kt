/*
 * Shows a paged list of recent matches for a player's batting or bowling form, or for a team,
 * depending on the CurrentFormType in the launching intent. setupScreen reads the intent extras,
 * copies the filter into per-field strings and starts the first request. The response callback
 * builds the adapter once, then appends later pages or replaces the list on refresh. isLoading,
 * isLoaded and lastResponse are shared by the loaders, onLoadMoreRequested and onStop/onStart,
 * which use them to gate paging and to restart an interrupted load. A new filter from
 * FilterPlayerTeamActivity reloads the list, and tapping a row offers to open that match's
 * scoreboard.
 */
package com.norvirex.norvirex.insights

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.filter.FilterPlayerTeamActivity
import com.norvirex.norvirex.model.FilterValue
import com.norvirex.norvirex.model.LastMatch
import com.norvirex.norvirex.model.TeamLastMatches
import com.norvirex.norvirex.scorecard.ScoreBoardActivity
import com.norvirex.stpl.R
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import org.json.JSONException

/**
 * Acts as the load-more listener for whichever adapter gets installed, and as the Tooltip callback
 * that recolours the anchor icon while a tooltip is visible.
 */
class CurrentFormViewAllActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener,
    Tooltip.Callback {
    /**
     * Request code given to startActivityForResult in onFilterActivity; onActivityResult only acts
     * when this code returns together with RESULT_OK and non-null data.
     */
    val RC_FILTER = 501

    /**
     * The latest successful response from either loader. Its page info decides whether
     * onLoadMoreRequested fetches another page and when load-more is ended. An error response
     * leaves it unchanged.
     */
    private var lastResponse: BaseResponse? = null
    /**
     * Read from the intent in setupScreen and replaced by the filter screen's result.
     * applyFilterValues dereferences it with !!, so it must be non-null whenever it is applied.
     */
    private var filterValue: FilterValue? = null
    /**
     * Only the adapter that matches currentFormType is ever created. It is built on the first
     * successful response and reused for every later page or refresh.
     */
    private var lastMatchesAdapter: LastMatchesAdapter? = null
    private var teamLastMatchesAdapter: TeamLastMatchesAdapter? = null
    /**
     * True from the start of a request until its response is handled. onStop uses it to decide
     * whether the cancelled load must be repeated in onStart.
     */
    private var isLoading: Boolean = false
    /**
     * False before the first response and while a request runs. This makes the progress bar appear
     * on the first load but not for pages or refreshes started after a finished load. Load-more
     * only proceeds when this is true and isLoading is false.
     */
    private var isLoaded: Boolean = false
    /**
     * Set by onStop only when it cancels a request that is still in flight. onStart consumes it
     * and resets it.
     */
    private var reloadOnStart: Boolean = false
    /**
     * Player or team id from the "Conntent Id" extra, or -1 when the extra is absent. The player
     * endpoints receive it as an Int, while the team endpoint and TeamLastMatchesAdapter receive
     * it as a string.
     */
    private var contentId: Int = 0
    /**
     * Only set when a tooltip is anchored on a SquaredImageView. The tooltip callbacks turn its
     * icon green while the tooltip shows and gray again when it hides.
     */
    private var tooltipAnchor: SquaredImageView? = null
    /**
     * Badge inside the filter item's action view. It stays null until onCreateOptionsMenu runs.
     */
    private var filterCountView: TextView? = null
    /**
     * Number of active filters shown in the badge. Zero hides the badge.
     */
    private var filterCount = 0

    internal var assoiciationId: String? = null
    internal var associationYearId: String? = null
    /**
     * These strings are copied from filterValue by applyFilterValues and passed straight into each
     * request. The team request uses every one except teamIds.
     */
    private var teamIds: String? = null
    private var tournamentIds: String? = null
    private var ballTypes: String? = null
    private var matchFormats: String? = null
    private var overs: String? = null
    private var years: String? = null

    private var groundIds: String? = null
    private var opponentTeamIds: String? = null
    private var otherIds: String? = null


    /**
     * Backing lists handed to the adapter constructors. On a failed refresh they are cleared to
     * empty the screen, and their size decides whether loadMoreFail is called after an error.
     */
    private val lastMatches = ArrayList<LastMatch>()
    private val teamLastMatches = ArrayList<TeamLastMatches>()
    /**
     * The default is overwritten in setupScreen by the "extra_type" extra, which can make it null.
     * Several methods dereference it with !!.
     */
    var currentFormType: CurrentFormType? = CurrentFormType.BATTING_INSIGHTS

     /**
      * Loaded once in setupScreen and applied to every tooltip.
      */
     private var typeface : Typeface?= null
    internal var itemFilter: MenuItem? = null

    /**
     * Set an interceptor for view click events
     */
    private fun setupItemTouchListener() {
        // The listener is attached to the RecyclerView itself, before any adapter exists, so it
        // keeps working once a response installs the adapter.
        findViewById<RecyclerView>(R.id.rvList).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                // tvEconomy and tvOvers both show the same tooltip for 2000 ms. Clicks on any
                // other child view are ignored here.
                when (view!!.id) {
                    R.id.tvEconomy -> showToolTip(view, "Test Match", 2000)
                    R.id.tvOvers -> showToolTip(view, "Test Match", 2000)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {


                // matchId starts at -1, so a null form type or a row without an id fails the
                // matchId > 0 check and no dialog appears.
                var matchId = -1
                when (currentFormType) {
                    CurrentFormType.BATTING_INSIGHTS, CurrentFormType.BOWLING_INSIGHTS -> {
                        matchId = lastMatchesAdapter?.data?.get(position)?.matchId ?: -1
                    }
                    CurrentFormType.TEAM_INSIGHTS -> {
                        matchId = teamLastMatchesAdapter?.data?.get(position)?.matchId ?: -1
                    }
                    else -> {
                        //no action needed
                    }
                }


                // Only a positive id gets the confirmation dialog. Only the btnAction button
                // starts ScoreBoardActivity, with the showHeroes, fromMatch and match_id extras;
                // any other click in the dialog does nothing here.
                if (matchId > 0) {
                    Utils.showAlertNew(
                        this@CurrentFormViewAllActivity,
                        getString(
                            R.string.mnu_title_full_scoreboard
                        ), getString(R.string.confirm_view_scoreboard), "", true, 3,
                        getString(
                            R.string.yes_i_am_sure
                        ),
                        getString(
                            R.string.btn_cancel
                        ),
                        { clickView ->
                            when (clickView.id) {
                                R.id.btnAction -> {
                                    val intent = Intent(
                                        this@CurrentFormViewAllActivity,
                                        ScoreBoardActivity::class.java
                                    )
                                    intent.putExtra("showHeroes", true)
                                    intent.putExtra("fromMatch", true)
                                    intent.putExtra("match_id", matchId)
                                    startActivity(intent)
                                }
                            }
                        }, false
                    )
                }
            }
        })
    }

    /**
     * Serves both batting and bowling. string and datetime carry page.nextPage and page.datetime
     * from the previous response when paging, and both are null for a first or refreshed load.
     * isRefresh replaces the current rows instead of appending to them.
     */
    private fun loadBattingInsights(string: Long?, datetime: Long?, isRefresh: Boolean) {
        if (!isLoaded) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
        isLoaded = false
        isLoading = true
        // BATTING_INSIGHTS selects the batting endpoint and any other type selects the bowling
        // endpoint. Only batting and bowling types reach this method.
        ApiCallManager.enqueue("getBattingInsightsAllCurrentForm", if (currentFormType!! == CurrentFormType.BATTING_INSIGHTS){
            NorviRex.apiClient.getBattingInsightsAllCurrentForm(Utils.udid(this), NorviRex.getApp().accessToken, contentId, teamIds,  tournamentIds,  ballTypes, matchFormats,  overs,  years,  groundIds,  opponentTeamIds,  otherIds, string, datetime, 18)
        }else{
            NorviRex.apiClient.getBowlingInsightsAllCurrentForm(Utils.udid(this), NorviRex.getApp().accessToken, contentId, teamIds,  tournamentIds,  ballTypes, matchFormats,  overs,  years,  groundIds,  opponentTeamIds,  otherIds, string, datetime, 18)
        }, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // On error both flags are reset, so a later load-more can try again. On a refresh
                // the list is emptied and the empty state shows the server message. If rows are
                // already present, the load-more footer is marked as failed.
                if (err != null) {
                    isLoaded = true
                    isLoading = false
                    if (isRefresh) {
                        emptyViewVisibility(true, err.getMessage())
                        lastMatches.clear()
                        lastMatchesAdapter?.notifyDataSetChanged()
                    }
                    if (lastMatches.size > 0) {
                        lastMatchesAdapter?.loadMoreFail()
                    }
                    return
                }

                // The response is stored before parsing, so paging decisions use this page's info
                // even if parsing throws.
                lastResponse = response
                Logger.d("getBattingInsightsAllCurrentForm JSON $response")

                try {
                    // The empty view is hidden even when the page has no rows. An empty data array
                    // gives an empty list, not the blank state.
                    emptyViewVisibility(false, "")
                    val data = response!!.jsonArray
                    val lastMatchModels = ArrayList<LastMatch>()
                    val gson = Gson()

                    // Each element is turned back into a JSON string and parsed with Gson. A null
                    // or empty array leaves lastMatchModels empty.
                    if (data != null && data.length() > 0) {
                        val size = data.length()
                        for (index in 0 until size) {
                            lastMatchModels.add(
                                gson.fromJson(
                                    data.getJSONObject(index).toString(),
                                    LastMatch::class.java
                                )
                            )
                        }
                    }

                    // On the first successful response the list is filled and the adapter is
                    // built. Batting uses the raw_last_matches layout with false, and bowling uses
                    // raw_last_matches_bowler with true. The header matches the type. A response
                    // with no page info ends load-more at once, because there is nothing to page.
                    if (lastMatchesAdapter == null) {
                        lastMatches.clear()
                        lastMatches.addAll(lastMatchModels)
                        lastMatchesAdapter = if (currentFormType!! == CurrentFormType.BATTING_INSIGHTS) LastMatchesAdapter(
                            this@CurrentFormViewAllActivity,
                            R.layout.raw_last_matches,
                            lastMatches,
                            false
                        ) else LastMatchesAdapter(
                            this@CurrentFormViewAllActivity,
                            R.layout.raw_last_matches_bowler,
                            lastMatches,
                            true
                        )

                        lastMatchesAdapter!!.addHeaderView(createBattingHeaderView())
                        lastMatchesAdapter!!.hasHeaderView = true
                        lastMatchesAdapter!!.setEnableLoadMore(true)
                        findViewById<RecyclerView>(R.id.rvList).adapter = lastMatchesAdapter
                        lastMatchesAdapter!!.setOnLoadMoreListener(
                            this@CurrentFormViewAllActivity,
                            findViewById<RecyclerView>(R.id.rvList)
                        )
                        if (lastResponse != null && !lastResponse!!.hasPage()) {
                            lastMatchesAdapter!!.loadMoreEnd(true)
                        }
                    } else {
                        // A refresh, after a filter change or a restart from onStart, replaces the
                        // rows and re-enables load-more for the new results. A page load appends
                        // its rows and completes the footer.
                        if (isRefresh) {
                            lastMatchesAdapter!!.data.clear()
                            lastMatches.clear()
                            lastMatches.addAll(lastMatchModels)
                            lastMatchesAdapter!!.setNewData(lastMatchModels)
                            lastMatchesAdapter!!.setEnableLoadMore(true)
                        } else {
                            lastMatchesAdapter!!.addData(lastMatchModels)
                            lastMatchesAdapter!!.loadMoreComplete()
                        }

                        // A nextPage of 0 marks the last page. On the first response this check is
                        // not made; if that first page has no next page, onLoadMoreRequested falls
                        // to its else branch and ends load-more there.
                        if (lastResponse != null && lastResponse!!.hasPage()) {
                            if (lastResponse!!.page.nextPage == 0L) {
                                lastMatchesAdapter!!.loadMoreEnd(true)
                            }
                        }
                    }

                    isLoaded = true
                    isLoading = false
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Picks the header by the same rule as the row layout: the batting header for
     * BATTING_INSIGHTS, the bowling header otherwise. It is inflated with no parent.
     */
    private fun createBattingHeaderView(): View {
        return LayoutInflater.from(this).inflate(
            if (currentFormType!! == CurrentFormType.BATTING_INSIGHTS) R.layout.raw_batting_current_form_header else R.layout.raw_bowling_current_form_header,
            null
        )
    }

    /**
     * Mirrors loadBattingInsights for TeamLastMatches rows. The team request sends contentId as a
     * string, omits teamIds and takes its filter arguments in a different order, so keep that
     * order when editing the call.
     */
    private fun loadTeamInsights(string: Long?, datetime: Long?, isRefresh: Boolean) {
        if (!isLoaded) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
        isLoaded = false
        isLoading = true
        ApiCallManager.enqueue(
            "getBattingInsightsAllCurrentForm",
            NorviRex.apiClient.getTeamInsightsAllCurrentForm(
                Utils.udid(this), NorviRex.getApp().accessToken, contentId.toString(),
                tournamentIds, years, ballTypes, matchFormats, overs, groundIds, opponentTeamIds, otherIds,
                string, datetime, 18
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    if (err != null) {
                        isLoaded = true
                        isLoading = false
                        if (isRefresh) {
                            emptyViewVisibility(true, err.getMessage())
                            teamLastMatches.clear()
                            teamLastMatchesAdapter?.notifyDataSetChanged()
                        }
                        if (teamLastMatches.size > 0) {
                            teamLastMatchesAdapter?.loadMoreFail()
                        }
                        return
                    }

                    lastResponse = response
                    Logger.d("getBattingInsightsAllCurrentForm JSON $response")

                    try {
                        emptyViewVisibility(false, "")
                        val data = response!!.jsonArray
                        val lastMatchModels = ArrayList<TeamLastMatches>()
                        val gson = Gson()

                        if (data != null && data.length() > 0) {
                            val size = data.length()
                            for (index in 0 until size) {
                                lastMatchModels.add(
                                    gson.fromJson(
                                        data.getJSONObject(index).toString(),
                                        TeamLastMatches::class.java
                                    )
                                )
                            }
                        }
                        if (teamLastMatchesAdapter == null) {
                            teamLastMatches.clear()
                            teamLastMatches.addAll(lastMatchModels)
                            // Unlike the player adapter, this one receives contentId as a string
                            // instead of the activity, and always uses the raw_last_matches
                            // layout.
                            teamLastMatchesAdapter = TeamLastMatchesAdapter(
                                contentId.toString(),
                                R.layout.raw_last_matches,
                                teamLastMatches
                            )
                            teamLastMatchesAdapter!!.hasHeaderView = true
                            teamLastMatchesAdapter!!.addHeaderView(createTeamHeaderView())
                            teamLastMatchesAdapter!!.setEnableLoadMore(true)
                            findViewById<RecyclerView>(R.id.rvList).adapter = teamLastMatchesAdapter
                            teamLastMatchesAdapter!!.setOnLoadMoreListener(
                                this@CurrentFormViewAllActivity,
                                findViewById<RecyclerView>(R.id.rvList)
                            )
                            if (lastResponse != null && !lastResponse!!.hasPage()) {
                                teamLastMatchesAdapter!!.loadMoreEnd(true)
                            }
                        } else {
                            if (isRefresh) {
                                teamLastMatchesAdapter!!.data.clear()
                                teamLastMatches.clear()
                                teamLastMatches.addAll(lastMatchModels)
                                teamLastMatchesAdapter!!.setNewData(lastMatchModels)
                                teamLastMatchesAdapter!!.setEnableLoadMore(true)
                            } else {
                                teamLastMatchesAdapter!!.addData(lastMatchModels)
                                teamLastMatchesAdapter!!.loadMoreComplete()
                            }

                            if (lastResponse != null && lastResponse!!.hasPage()) {
                                if (lastResponse!!.page.nextPage == 0L) {
                                    teamLastMatchesAdapter!!.loadMoreEnd(true)
                                }
                            }
                        }

                        isLoaded = true
                        isLoading = false
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun createTeamHeaderView(): View {
        return LayoutInflater.from(this).inflate(
            R.layout.raw_team_current_form_header,
            null
        )
    }

    /**
     * Only delegates. The Up button in onOptionsItemSelected also routes here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before setupScreen looks up rvList and starts the first
        // request.
        setContentView(R.layout.list_activity)
        supportActionBar!!.setElevation(0f)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        setupScreen()
        setupItemTouchListener()
    }

    /**
     * Search is hidden and filter is shown. The filter item uses a custom action view, whose own
     * click listener opens the filter screen; clicks on such a view do not reach
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)
        menu.findItem(R.id.action_search).isVisible = false
        itemFilter = menu.findItem(R.id.action_filter)

        itemFilter?.isVisible = true

        val item = menu.findItem(R.id.action_filter)
        val actionView = item.actionView
        filterCountView = actionView.findViewById<View>(R.id.txtCount) as TextView
        // The badge is refreshed each time the menu is built, including after
        // invalidateOptionsMenu in onActivityResult. This also applies any count that was set
        // before the menu existed.
        updateFilterCount(filterCount)
        actionView.setOnClickListener {
            onFilterActivity()
        }
        return true
    }

    /**
     * Passes contentId under "teamId" for team insights and under "playerId" otherwise, together
     * with the current FilterValue. The result comes back to onActivityResult under RC_FILTER.
     */
    fun onFilterActivity() {
        val filterActivity = Intent(this, FilterPlayerTeamActivity::class.java)
        filterActivity.putExtra(if (currentFormType!! == CurrentFormType.TEAM_INSIGHTS) "teamId" else "playerId", contentId)
        filterActivity.putExtra(AppConstants.EXTRA_IS_INSIGHTS_FILTER, true)
        filterActivity.putExtra("extra_filter_value", filterValue)
        startActivityForResult(filterActivity, RC_FILTER)

        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    /**
     * Loads the next page only when no request is running, the last one has finished, and the last
     * response reports a next page. For example, nextPage 3 with datetime D calls the loader with
     * (3, D, false) and appends. Otherwise the footer is ended, but only once a load has finished.
     */
    override fun onLoadMoreRequested() {
        Logger.d("onLoadMoreRequested")
        if (currentFormType!! == CurrentFormType.TEAM_INSIGHTS) {
            if (!isLoading && isLoaded && lastResponse != null && lastResponse!!.hasPage() && lastResponse!!.page.hasNextPage()) {
                val nextPage = lastResponse!!.page.nextPage
                loadTeamInsights(nextPage, lastResponse!!.page.datetime, false)
            } else {
                if (isLoaded) {
                    teamLastMatchesAdapter?.loadMoreEnd(true)
                }
            }
        } else {
            if (!isLoading && isLoaded && lastResponse != null && lastResponse!!.hasPage() && lastResponse!!.page.hasNextPage()) {
                val nextPage = lastResponse!!.page.nextPage
                loadBattingInsights(nextPage, lastResponse!!.page.datetime, false)
            } else {
                if (isLoaded) {
                    lastMatchesAdapter?.loadMoreEnd(true)
                }
            }
        }
    }

    /**
     * Home goes through onBackPressed, and the result of super is still returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pairs with onStop and reloads from the first page. isRefresh is true only if the adapter
     * already exists: a cancelled first load builds the adapter, and a cancelled later load
     * replaces the list.
     */
    override fun onStart() {
        super.onStart()
        if (reloadOnStart) {
            reloadOnStart = false
            when (currentFormType) {
                CurrentFormType.BATTING_INSIGHTS, CurrentFormType.BOWLING_INSIGHTS -> {
                    loadBattingInsights(null, null, lastMatchesAdapter != null)
                }
                CurrentFormType.TEAM_INSIGHTS -> {
                    loadTeamInsights(null, null, teamLastMatchesAdapter != null)
                }

                else -> {
                    //no action needed
                }
            }
        }
    }

    override fun onStop() {
        // Both loaders enqueue under this one tag, so this single cancel also stops team requests.
        // A request cancelled here is started again from the first page in onStart.
        ApiCallManager.cancelCall("getBattingInsightsAllCurrentForm")
        // A list that had already finished loading is not fetched again when the screen returns.
        if (isLoading) {
            isLoading = false
            reloadOnStart = true
        }
        super.onStop()
    }

    override fun onTooltipFailed(view: Tooltip.TooltipView?) {
    }

    /**
     * Resets the icon to gray and clears the anchor, so a later tooltip on a different kind of
     * view does not recolour the old anchor.
     */
    override fun onTooltipHidden(view: Tooltip.TooltipView?) {
        if (tooltipAnchor != null) {
            tooltipAnchor!!.setImageResource(R.drawable.help_gray_18)
            tooltipAnchor = null
        }
    }

    /**
     * Fires for every tooltip, but only recolours when the last one shown was anchored on a
     * SquaredImageView.
     */
    override fun onTooltipShown(view: Tooltip.TooltipView?) {
        if (tooltipAnchor != null) {
            tooltipAnchor!!.setImageResource(R.drawable.ic_help_green_18)
        }
    }

    override fun onTooltipClose(
        tooltip: Tooltip.TooltipView?,
        fromUser: Boolean,
        containsTouch: Boolean
    ) {
    }

    /**
     * The tooltip sits below its anchor. It closes on any touch, which it consumes, or after
     * autoHideDuration milliseconds. It fits to the screen, has an arrow and no overlay, uses the
     * shared typeface, and reports back through this activity's callbacks.
     */
    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        if (view is SquaredImageView) {
            tooltipAnchor = view
        }

        val tooltip = Tooltip.make(
            this,
            Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayout)
                .anchor(view, Tooltip.Gravity.BOTTOM)
                .closePolicy(
                    Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME,
                    autoHideDuration
                )
                .fitToScreen(true)
                .text(msg).withOverlay(false)
                .withCallback(this)
                .withArrow(true)
                .typeface(typeface)
                .build()
        )
        tooltip.show()
    }

    /**
     * Does nothing while filterCountView is null, that is, before the menu exists. For example, 0
     * hides the badge and 3 shows "3". The change is posted through runOnUiThread.
     */
    fun updateFilterCount(count: Int) {
        if (filterCountView != null) {
            runOnUiThread {
                if (count == 0) {
                    filterCountView?.visibility = View.GONE
                } else {
                    filterCountView?.visibility = View.VISIBLE
                    filterCountView?.text = count.toString()
                }
            }
        }
    }

    /**
     * Every extra is read only when the intent is present. A missing "extra_type" leaves
     * currentFormType null, and then no filter is applied and no request starts.
     */
    private fun setupScreen() {
        typeface = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).setPadding(0, 0, 0, 0)

        if (intent != null) {
            if (intent.hasExtra("activity_title")) {
                // The title changes only when the "activity_title" extra is present.
                title = intent?.extras?.getString("activity_title", "") ?: ""
            }
            contentId =
                intent?.extras?.getInt(
                    "Conntent Id",
                    -1
                ) ?: -1
            currentFormType =
                intent?.extras?.get("extra_type") as CurrentFormType?
            filterValue = intent?.extras?.getParcelable("extra_filter_value")

            filterCount = intent?.extras?.getInt("extra_filter_count", 0) ?: 0
        }

        // applyFilterValues requires filterValue, so any intent that carries "extra_type" must
        // also carry "extra_filter_value".
        if (currentFormType != null) {
            applyFilterValues()
            when (currentFormType) {
                CurrentFormType.BATTING_INSIGHTS, CurrentFormType.BOWLING_INSIGHTS -> {
                    loadBattingInsights(null, null, false)
                }
                CurrentFormType.TEAM_INSIGHTS -> {
                    loadTeamInsights(null, null, false)
                }

                else -> {
                    //no action needed
                }
            }
        }
    }

    /**
     * The new filter count comes from the result extras, and a missing key reads as 0.
     * invalidateOptionsMenu rebuilds the menu, which refreshes the badge. The list then reloads
     * from the first page with isRefresh true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_FILTER && data != null) {
            filterCount = 0
            filterValue = data.getParcelableExtra("extra_filter_value")
            filterCount = data.extras!!.getInt("extra_filter_count")

            applyFilterValues()
            invalidateOptionsMenu()

            when (currentFormType) {
                CurrentFormType.BATTING_INSIGHTS, CurrentFormType.BOWLING_INSIGHTS -> {
                    loadBattingInsights(null, null, true)
                }
                CurrentFormType.TEAM_INSIGHTS -> {
                    loadTeamInsights(null, null, true)
                }

                else -> {
                    //no action needed
                }
            }
        }
    }

    /**
     * Copies every field of filterValue, including association ids, into the per-request strings.
     * Any count that is not positive is shown as 0; for example, -2 hides the badge.
     */
    private fun applyFilterValues() {
        tournamentIds = filterValue!!.tournamentIds
        groundIds = filterValue!!.groundIds
        assoiciationId = filterValue!!.associationIds
        overs = filterValue!!.overs
        ballTypes = filterValue!!.ballTypes
        matchFormats = filterValue!!.matchFormats
        years = filterValue!!.years
        opponentTeamIds = filterValue!!.opponentTeamIds
        otherIds = filterValue!!.otherIds
        teamIds = filterValue!!.teamIds

        if (filterCount > 0) {
            updateFilterCount(filterCount)
        } else {
            updateFilterCount(0)
        }
    }

    /**
     * true shows the blank state: the filter image, the empty title and errMsg as detail, with the
     * action button hidden and the data container gone. false only swaps the two containers back.
     */
    fun emptyViewVisibility(empty: Boolean, errMsg: String) {
        if (!empty) {
            findViewById<View>(R.id.viewEmpty).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lnrViewData).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lnrViewData).visibility = View.GONE

            findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivImage).setImageResource(R.drawable.insights_filter_blankstate)
            findViewById<Button>(R.id.btnAction).visibility = View.GONE

            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.its_empty_in_here)
            findViewById<TextView>(R.id.tvDetail).text = errMsg
        }
    }
}
