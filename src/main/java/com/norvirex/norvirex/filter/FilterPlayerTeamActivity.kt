/*
 * Shows a tabbed screen of filter choices for a player or a team and hands the chosen filter back
 * to the calling screen as an activity result. onCreate reads the player id, team id and mode
 * flags from the intent extras, then loadFilterData requests the filter options.
 * PlayerFilterDataNewCallback parses such a response by array position into the per-category lists
 * and then calls initTabs, which builds one FilterPlayerTeamFragment page per category in an order
 * set by player/team and insights mode. Those lists are shared state: applyFilterValues later
 * reads each item's isCheck flag from them into filterValue and filterCount, which onClick puts
 * into the result Intent.
 */
package com.norvirex.norvirex.filter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.checkAllowProFeature
import com.norvirex.android.view.Button
import com.norvirex.norvirex.ApplyFilter
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.FilterValue
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.norvirex.norvirex.user.DiscoveredProFeatureDialogKt
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import retrofit2.Call
import retrofit2.Response
import java.util.Locale

/**
 * Hosts the filter pages and also acts as their tab listener, click listener and ApplyFilter
 * receiver.
 */
class FilterPlayerTeamActivity : BaseActivity(), TabLayout.OnTabSelectedListener,
        View.OnClickListener, ApplyFilter {
    /**
     * Stays null until initTabs runs, so resetFilter does nothing before the filter data has
     * loaded.
     */
    var filterPagerAdapter: CommonPagerAdapter? = null
    /**
     * Both ids come from required intent extras and default to 0 when missing; a playerId above 0
     * selects the player endpoints and tab layouts, otherwise the team ones are used.
     */
    var playerId: Int = 0
    var teamId: Int = 0
    var isFromPlayerProfile = false
    var isInsightsFilter = false
    /**
     * True only when the caller asked for it and checkAllowProFeature also allows it; it turns the
     * reset button into a save-for-public button.
     */
    var enableSaveFilter = false
    /**
     * Received from the intent, overwritten field by field in applyFilterValues, and sent back in
     * the result Intent.
     */
    var filterValue: FilterValue? = null
    var associationYearId: String? = null
    /**
     * Number of checked items across all categories, recounted from zero on each applyFilterValues
     * call.
     */
    var filterCount: Int = 0

    /**
     * One list per filter category, replaced by the parsed response; categories the response lacks
     * keep an empty list, so the size checks in initTabs hide their tabs.
     */
    var matchInningsList: ArrayList<FilterModel>? = ArrayList()
    var ballTypesList: ArrayList<FilterModel>? = ArrayList()
    var teams: ArrayList<FilterModel>? = ArrayList()
    var tournaments: ArrayList<FilterModel>? = ArrayList()
    var oversList: ArrayList<FilterModel>? = ArrayList()
    var yearsList: ArrayList<FilterModel>? = ArrayList()
    var tournamentCategories: ArrayList<FilterModel>? = ArrayList()
    var grounds: ArrayList<FilterModel>? = ArrayList()
    var opponentTeams: ArrayList<FilterModel>? = ArrayList()
    var others: ArrayList<FilterModel>? = ArrayList()
    var associations: ArrayList<FilterModel>? = ArrayList()
    var matchCategories: ArrayList<FilterModel>? = ArrayList()
    var pitchTypes: ArrayList<FilterModel>? = ArrayList()

    /**
     * Held so hideShowCase can remove the current overlay before a new one is shown.
     */
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matches)
        ButterKnife.bind(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "Filter "

        findViewById<View>(R.id.layoutNoInternet)!!.visibility = View.GONE
        // The double-bang on the extras means the screen needs an extras bundle to start; missing
        // int keys just read as 0.
        playerId = intent!!.extras!!.getInt("playerId")
        teamId = intent!!.extras!!.getInt("teamId")
        // The extra alone is not enough: the pro-feature check must pass too, or save mode stays
        // off.
        if (intent!!.hasExtra("extra_enable_save_filter")) {
            enableSaveFilter = (intent!!.extras!!.getBoolean("extra_enable_save_filter")) && checkAllowProFeature(this)
        }
        if (intent.hasExtra("is_player_profile")) {
            isFromPlayerProfile = intent!!.extras!!.getBoolean("is_player_profile")
        }
        if (intent.hasExtra(AppConstants.EXTRA_IS_INSIGHTS_FILTER)) {
            isInsightsFilter = intent!!.extras!!.getBoolean(AppConstants.EXTRA_IS_INSIGHTS_FILTER)
        }

        filterValue = intent!!.extras!!.getParcelable("extra_filter_value")
        val tabLayoutMatches = findViewById(R.id.tabLayoutMatches) as TabLayout
        tabLayoutMatches.tabGravity = TabLayout.GRAVITY_FILL
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(com.norvirex.stpl.R.id.layoutNoInternet, com.norvirex.stpl.R.id.mainLayoutForTab)
        }
        val btnApplyFilter = findViewById<Button>(R.id.btnApplyFilter)!!
        val btnResetFilter = findViewById<Button>(R.id.btnResetFilter)!!
        val layReset = findViewById<RelativeLayout>(R.id.layReset)!!
        btnApplyFilter.visibility = View.VISIBLE
        btnApplyFilter.setOnClickListener(this)
        // In save mode the bottom button saves for public instead of resetting, and reset moves to
        // the options menu.
        btnResetFilter.text = getString(if (enableSaveFilter) R.string.btn_save_for_public else R.string.reset_all)
        layReset.visibility = View.VISIBLE
        btnResetFilter.setOnClickListener(this)
        layReset.setOnClickListener(this)

        // The one-time hint is anchored to the reset/save area, and the pro icon is drawn at the
        // button's end.
        if (enableSaveFilter) {
            showSaveFilterHint(layReset)
            btnResetFilter.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_svg_pro, 0)
        }
        // Runs after all mode flags are set, because the endpoint choice and later tab layout
        // depend on them.
        loadFilterData()
    }

    /**
     * The filter action is always hidden; reset appears in the menu only in save mode, where the
     * bottom button no longer resets.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        val resetAll: MenuItem = menu.findItem(R.id.action_reset)
        val actionFilter: MenuItem = menu.findItem(R.id.action_filter)
        actionFilter.isVisible = false
        resetAll.isVisible = enableSaveFilter
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Goes through onBackPressed, which finishes without setResult, so the caller gets a
            // cancelled result and no filter.
            android.R.id.home -> onBackPressed()
            R.id.action_reset -> {
                resetFilter()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaving this way discards any selections, since applyFilterValues is never called on this
     * path.
     */
    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        finish()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    /**
     * Keeps the pager in step with the tapped tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        val pageNo = tab.position
        val pagerMatches = findViewById(R.id.pagerMatches) as ViewPager
        pagerMatches.currentItem = pageNo

        // Logs an analytics event only for player insights; the tab title is upper-cased in the
        // default locale, and any logging failure is caught so tab switching goes on.
        if (isInsightsFilter && playerId > 0) {
            try {
                FirebaseHelper.getInstance(this@FilterPlayerTeamActivity).logEvent("player_insights_filter", arrayOf("tabName", "${tab.text}".uppercase(Locale.getDefault())))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Builds the pages from the already-parsed lists, so it must run after parsing. The order
     * differs in four cases: team or player, each with or without insights. Optional categories
     * (grounds, opponents, others, pitch types, associations, match categories) get a tab only
     * when their list is non-empty.
     */
    fun initTabs() {
        val adapter = CommonPagerAdapter(supportFragmentManager, (findViewById(R.id.tabLayoutMatches) as TabLayout).tabCount)
        filterPagerAdapter = adapter
        if (playerId == 0) {
            if (isInsightsFilter) {
                // adapter.count is read before each add, so the bundle's position equals the index
                // the new page will get; for example, in team insights with no grounds, years is
                // 0, overs 1 and tournaments 2.
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(yearsList!!), createTabBundle(FilterTabType.YEARS, adapter.count), getString(R.string.year))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(oversList!!), createTabBundle(FilterTabType.OVERS, adapter.count), getString(R.string.overs))
                if (grounds!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(grounds!!), createTabBundle(FilterTabType.GROUND, adapter.count), getString(R.string.grounds))
                }
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(tournaments!!), createTabBundle(FilterTabType.TOURNAMENT, adapter.count), getString(R.string.title_tournament))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(ballTypesList!!), createTabBundle(FilterTabType.BALL_TYPE, adapter.count), getString(R.string.tab_ball_type))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(matchInningsList!!), createTabBundle(FilterTabType.INNINGS, adapter.count), getString(R.string.match_type))
                if (others!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(others!!), createTabBundle(FilterTabType.OTHERS, adapter.count), getString(R.string.others))
                }
            } else {
                // The team layout without insights has six fixed tabs and no optional ones.
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(oversList!!), createTabBundle(FilterTabType.OVERS, adapter.count), getString(R.string.overs))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(ballTypesList!!), createTabBundle(FilterTabType.BALL_TYPE, adapter.count), getString(R.string.tab_ball_type))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(matchInningsList!!), createTabBundle(FilterTabType.INNINGS, adapter.count), getString(R.string.match_type))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(yearsList!!), createTabBundle(FilterTabType.YEARS, adapter.count), getString(R.string.year))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(tournaments!!), createTabBundle(FilterTabType.TOURNAMENT, adapter.count), getString(R.string.title_tournament))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(tournamentCategories!!), createTabBundle(FilterTabType.TOURNAMENT_CATEGORY, adapter.count), getString(R.string.tournament_catgory))
            }
        } else {
            // The player layout with insights leaves out tournament categories, associations and
            // match categories.
            if (isInsightsFilter) {
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(oversList!!), createTabBundle(FilterTabType.OVERS, adapter.count), getString(R.string.overs))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(ballTypesList!!), createTabBundle(FilterTabType.BALL_TYPE, adapter.count), getString(R.string.tab_ball_type))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(matchInningsList!!), createTabBundle(FilterTabType.INNINGS, adapter.count), getString(R.string.match_type))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(teams!!), createTabBundle(FilterTabType.TEAMS, adapter.count), getString(R.string.title_teams))
                if (opponentTeams!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(opponentTeams!!), createTabBundle(FilterTabType.OPPONENT_TEAM, adapter.count), getString(R.string.title_opponent))
                }
                if (grounds!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(grounds!!), createTabBundle(FilterTabType.GROUND, adapter.count), getString(R.string.grounds))
                }
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(tournaments!!), createTabBundle(FilterTabType.TOURNAMENT, adapter.count), getString(R.string.title_tournament))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(yearsList!!), createTabBundle(FilterTabType.YEARS, adapter.count), getString(R.string.year))

                if (others!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(others!!), createTabBundle(FilterTabType.OTHERS, adapter.count), getString(R.string.others))
                }

                if (pitchTypes!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(pitchTypes!!), createTabBundle(FilterTabType.PITCH_TYPE, adapter.count), getString(R.string.pitch_type))
                }

            } else {
                // The player layout without insights is the only one that can show associations
                // and match categories.
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(oversList!!), createTabBundle(FilterTabType.OVERS, adapter.count), getString(R.string.overs))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(ballTypesList!!), createTabBundle(FilterTabType.BALL_TYPE, adapter.count), getString(R.string.tab_ball_type))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(matchInningsList!!), createTabBundle(FilterTabType.INNINGS, adapter.count), getString(R.string.match_type))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(yearsList!!), createTabBundle(FilterTabType.YEARS, adapter.count), getString(R.string.year))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(teams!!), createTabBundle(FilterTabType.TEAMS, adapter.count), getString(R.string.title_teams))
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(tournaments!!), createTabBundle(FilterTabType.TOURNAMENT, adapter.count), getString(R.string.title_tournament))
                if (grounds!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(grounds!!), createTabBundle(FilterTabType.GROUND, adapter.count), getString(R.string.grounds))
                }

                if (opponentTeams!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(opponentTeams!!), createTabBundle(FilterTabType.OPPONENT_TEAM, adapter.count), getString(R.string.title_opponent))
                }

                if (others!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(others!!), createTabBundle(FilterTabType.OTHERS, adapter.count), getString(R.string.others))
                }

                if (associations!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(associations!!), createTabBundle(FilterTabType.ASSOCIATIONS, adapter.count), getString(R.string.associations))
                }

                if (matchCategories!!.size > 0) {
                    adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(matchCategories!!), createTabBundle(FilterTabType.MATCH_CATEGORY, adapter.count), getString(R.string.match_category))
                }
                adapter.addFragmentWithBundle(FilterPlayerTeamFragment.newInstance(tournamentCategories!!), createTabBundle(FilterTabType.TOURNAMENT_CATEGORY, adapter.count), getString(R.string.tournament_catgory))

            }
        }
        val pagerMatches: ViewPager = findViewById(R.id.pagerMatches) as ViewPager
        // Keeping every page in memory means no tab's fragment is destroyed while the user moves
        // between tabs.
        pagerMatches.offscreenPageLimit = adapter.count
        val tabLayout: TabLayout = findViewById(R.id.tabLayoutMatches) as TabLayout
        // setupWithViewPager registers for adapter changes, so setting the adapter afterwards
        // still fills the tabs from the page titles.
        tabLayout.setupWithViewPager(pagerMatches)

        pagerMatches.adapter = adapter
        pagerMatches.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Added after setup so onTabSelected also drives the pager and the analytics logging.
        tabLayout.addOnTabSelectedListener(this)
    }

    /**
     * Shows the save-filter hint at most once per install, based on a stored preference flag.
     */
    fun showSaveFilterHint(target: View?) {
        val preferenceUtil = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        if (preferenceUtil.getBoolean("pref_key_save_player_filter", false)) return

        // The 1.5-second delay lets the layout settle before the overlay measures its target view.
        Handler().postDelayed({ markSaveFilterTipShown(this, target) }, 1500)
    }

    /**
     * The flag is stored right after the overlay is shown, so the hint does not appear again even
     * if the user never interacts with it.
     */
    private fun markSaveFilterTipShown(activity: FilterPlayerTeamActivity, target: View?) {
        activity.showShowcase(target)
        val pref = PreferenceUtil.getInstance(this.applicationContext, AppConstants.APP_PREF)
        pref.putBoolean("pref_key_save_player_filter", true)
    }

    /**
     * Swaps the underline drawable on one tab's title. It reaches into the TabLayout's child
     * views: the first child holds the tab views, and child 1 of a tab view is taken as its
     * TextView.
     */
    fun setActiveTab(position: Int, isActive: Boolean
    ) {
        try {
            val activeTabDrawable = R.drawable.shape_active_tab
            val normalTabDrawable = R.drawable.shape_normal_tab
            val tabStrip = ((findViewById(R.id.tabLayoutMatches) as HorizontalScrollView).getChildAt(0) as LinearLayout).getChildAt(position) as LinearLayout


            val text = tabStrip.getChildAt(1) as TextView

            if (isActive) {
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, activeTabDrawable)
            } else {
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, normalTabDrawable)
            }
            // Any failure in this view lookup is caught, leaving the tab as it was.
            text.compoundDrawablePadding = Utils.convertDp2Pixels(this, 2)
        } catch (exp: Exception) {

        }
    }

    /**
     * These ApplyFilter callbacks do nothing here; results leave this screen only through onClick.
     */
    override fun onApplyFilter(filterIds: String) {
    }

    override fun onResetClick() {
    }

    override fun onCloseClick() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Apply collects the checked ids first, because the result Intent must carry the
            // updated filterValue and count.
            com.norvirex.stpl.R.id.btnApplyFilter -> {
                applyFilterValues()

                Utils.hideSoftKeyboard(this@FilterPlayerTeamActivity)
                val returnIntent = Intent()
                returnIntent.putExtra("extra_filter_value", filterValue)
                returnIntent.putExtra("extra_filter_count", filterCount)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }
            // The bottom button and its surrounding layout share one handler, so a tap on either
            // acts the same.
            com.norvirex.stpl.R.id.btnResetFilter, com.norvirex.stpl.R.id.layReset -> {
                // In save mode the ids are collected before the premium check, so both the save
                // result and the paywall path see current selections.
                if (enableSaveFilter) {
                    applyFilterValues()
                    // The pro gate applies only when the premium settings exist and
                    // savePlayerFilter equals 1; then a signed-in pro user gets the save result,
                    // and anyone else gets the paywall and stays on the screen.
                    if ((NorviRex.getApp().premiumFeaturesSetting != null)) {
                        val premiumCheck = NorviRex.getApp().premiumFeaturesSetting.savePlayerFilter
                        if (premiumCheck != null && premiumCheck == 1) {
                            if (!(NorviRex.getApp().isGuestUser) && (NorviRex.getApp().currentUser.isPro == 1)) {
                                val returnIntent = Intent()
                                returnIntent.putExtra("extra_filter_value", filterValue)
                                returnIntent.putExtra("extra_filter_count", filterCount)
                                returnIntent.putExtra("extra_save_for_public", true)
                                setResult(Activity.RESULT_OK, returnIntent)
                                finish()
                                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
                                return
                            } else {
                                val proFeatureDialog = DiscoveredProFeatureDialogKt.newInstance("PUBLIC_STATS_FILTER_PAYWALL")
                                proFeatureDialog.show(supportFragmentManager, proFeatureDialog.tag)
                                return
                            }
                        }
                    }
                    // Reached when the premium settings are missing or savePlayerFilter is not 1:
                    // the save result is returned with no pro check.
                    val returnIntent = Intent()
                    returnIntent.putExtra("extra_filter_value", filterValue)
                    returnIntent.putExtra("extra_filter_count", filterCount)
                    returnIntent.putExtra("extra_save_for_public", true)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
                } else {
                    // Outside save mode this button clears all selections and keeps the screen
                    // open.
                    resetFilter()
                }

            }
        }
    }

    /**
     * Shows a progress dialog, picks the endpoint, and enqueues the call under the tag
     * player_filter_data with a callback that holds the dialog.
     */
    fun loadFilterData() {
        val dialog = Utils.showProgress(this, true)
        // Players use the insight endpoint or the new endpoint, which also sends the app's child
        // association ids; teams use getTeamFilter in both modes.
        val call = if (playerId > 0) {
            if (isInsightsFilter) {
                NorviRex.apiClient.getPlayerFilterInsight(Utils.udid(this), NorviRex.getApp().accessToken, playerId)
            } else {
                NorviRex.apiClient.getPlayerFilterNew(Utils.udid(this), NorviRex.getApp().accessToken, playerId, NorviRex.getApp().yourAppConfig.childAssociationIds)
            }
        } else {
            if (isInsightsFilter) {
                NorviRex.apiClient.getTeamFilter(Utils.udid(this), NorviRex.getApp().accessToken, teamId)
            } else {
                NorviRex.apiClient.getTeamFilter(Utils.udid(this), NorviRex.getApp().accessToken, teamId)
            }
        }
        ApiCallManager.enqueue("player_filter_data", call, PlayerFilterDataCallback(dialog, this))
    }

    /**
     * Parses a filter-data response whose data field is a JSON array of category lists, where each
     * position means a fixed category.
     */
    inner class PlayerFilterDataNewCallback(private val dialog: Dialog, private val activity: FilterPlayerTeamActivity) : CallbackAdapter() {

        /**
         * Error responses are handed to a fresh PlayerFilterDataCallback built with the same
         * dialog and activity.
         */
        override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) =
            PlayerFilterDataCallback(dialog, activity).onApiResponse(err, response)

        /**
         * The dialog is dismissed first, so it closes whether the response succeeds or fails.
         */
        override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>) {
            dialog.dismiss()
            if (response.isSuccessful) {
                // Positions 0 to 5 are always read as overs, innings/match type, ball types,
                // tournaments, teams and years.
                val jsonArray = response.body()?.asJsonObject?.getAsJsonArray(AppConstants.EXTRA_DATA)

                oversList = Gson().fromJson(jsonArray?.get(0),
                        object : TypeToken<ArrayList<FilterModel?>?>() {}.type)

                matchInningsList = Gson().fromJson(jsonArray?.get(1),
                        object : TypeToken<ArrayList<FilterModel?>?>() {}.type)

                ballTypesList = Gson().fromJson(jsonArray?.get(2),
                        object : TypeToken<ArrayList<FilterModel?>?>() {}.type)

                tournaments = Gson().fromJson(jsonArray?.get(3),
                        object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                teams = Gson().fromJson(jsonArray?.get(4),
                        object : TypeToken<ArrayList<FilterModel?>?>() {}.type)

                yearsList = Gson().fromJson(jsonArray?.get(5),
                        object : TypeToken<ArrayList<FilterModel?>?>() {}.type)

                // Positions 6 (tournament categories) and 7 (grounds) are optional and become
                // empty lists when the array is shorter.
                if (jsonArray?.size()!! > 6) {
                    tournamentCategories = Gson().fromJson(jsonArray.get(6),
                            object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                } else {
                    tournamentCategories = ArrayList()
                }

                if (jsonArray.size() > 7) {
                    grounds = Gson().fromJson(jsonArray.get(7),
                            object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                } else {
                    grounds = ArrayList()
                }
                // Only a non-insights player view for a guest, or for a user with no team ids,
                // reads the extended layout: associations at 8, opponents at 9, others at 10 and
                // pitch types at 11.
                if ((playerId > 0) && !isInsightsFilter && (NorviRex.getApp().isGuestUser
                                || (NorviRex.getApp().teamIdsList == null)
                                || (NorviRex.getApp().teamIdsList.size == 0))) {
                    associations = Gson().fromJson(jsonArray.get(8),
                            object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                    associationYearId = jsonArray.get(6).asJsonObject.get("assoc_year_id").asString
                    opponentTeams = Gson().fromJson(jsonArray.get(9),
                            object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                    others = Gson().fromJson(jsonArray.get(10),
                            object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                    pitchTypes = Gson().fromJson(jsonArray.get(11),
                            object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                } else {
                    // Otherwise associations are cleared, and others sits at 8 for players or 9
                    // for teams when present. Opponents, pitch types and match categories are left
                    // as they were.
                    associations = ArrayList()
                    if (playerId > 0) {
                        if (jsonArray.size() > 8) {
                            others = Gson().fromJson(jsonArray.get(8),
                                    object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                        } else {
                            others = ArrayList()
                        }
                    } else {
                        if (jsonArray.size() > 9) {
                            others = Gson().fromJson(jsonArray.get(9),
                                    object : TypeToken<ArrayList<FilterModel?>?>() {}.type)
                        } else {
                            others = ArrayList()
                        }
                    }
                }
                val tabLayoutMatches = findViewById(R.id.tabLayoutMatches) as TabLayout
                // With neither a player nor a team, the tab strip is hidden, and outside insights
                // mode grounds appear as a collapsible section instead of a tab.
                if ((playerId == 0) && (teamId == 0)) {
                    tabLayoutMatches.visibility = View.GONE
                    findViewById<View>(R.id.viewDivider).visibility = View.GONE
                    val args: Bundle = intent.extras!!
                    if (!args.getBoolean(AppConstants.EXTRA_IS_INSIGHTS_FILTER)) {
                        if (grounds!!.size > 0) {
                            val collapsibleLayout = FilterPlayerTeamFragment.newInstance(grounds!!, getString(R.string.grounds), null, AppConstants.COLLAPSIBLE_LAYOUT)
                            supportFragmentManager.beginTransaction().add(R.id.layCollapsibleGrounds, collapsibleLayout).commitAllowingStateLoss()
                            // The 30dp end padding keeps the grounds search field clear of the
                            // save-mode controls.
                            if (enableSaveFilter) {
                                findViewById<View>(R.id.tilSearchGrounds).setPadding(0, 0, Utils.convertDp2Pixels(activity, 30), 0)
                            }
                        } else {
                            findViewById<View>(R.id.layCollapsibleGrounds).visibility = View.GONE
                        }
                    }

                } else {
                    tabLayoutMatches.visibility = View.VISIBLE
                }

                // Insights mode retitles the screen for a player or a team.
                if (isInsightsFilter) {
                    supportActionBar!!.setTitle(if (playerId > 0) R.string.player_insights else R.string.tab_insights)
                }

                // Runs only after every list above is assigned, since initTabs reads them and
                // checks their sizes.
                initTabs()
            } else {
                // Non-2xx responses go to the shared error handling with the raw error body.
                errorHandling(response.errorBody())
            }
        }
    }

    /**
     * Sorts the given list in place by name, ignoring case, and returns that same list.
     */
    fun getSortedList(modelArrayList: java.util.ArrayList<FilterModel>): java.util.ArrayList<FilterModel> {
        modelArrayList.sortWith { object1, object2 -> object1.name.compareTo(object2.name, ignoreCase = true) }
        return modelArrayList
    }

    /**
     * Clears the checks on every built page through its fragment; pages without a fragment or
     * adapter yet are skipped.
     */
    fun resetFilter() {
        if (filterPagerAdapter == null) return
        for (index in 0 until filterPagerAdapter!!.count) {
            val fragmentTab: FilterPlayerTeamFragment? = filterPagerAdapter!!.getFragment(index) as FilterPlayerTeamFragment?
            if ((fragmentTab != null) && (fragmentTab.filterAdapter != null)) {
                fragmentTab.deselectAll()
            }
        }
    }

    /**
     * Joins the ids of checked items with commas and adds one to filterCount per checked item. For
     * example, checked ids 3 and 7 give "3,7" and add 2. A null, empty or all-unchecked list
     * returns null.
     */
    fun collectFilterIds(filterList: ArrayList<FilterModel>?): String? {
        var idString: String? = null
        if (filterList != null && filterList.size > 0) {
            for (i in 0 until filterList.size) {
                val model: FilterModel = filterList[i]
                if (model.isCheck) {
                    filterCount++
                    idString = if (Utils.isEmptyString(idString)) {
                        model.id
                    } else {
                        "$idString,${model.id}"
                    }
                }
            }
            Logger.d("IDS $idString")
        }
        return idString
    }

    /**
     * filterCount must be zeroed first, because each collectFilterIds call adds to it.
     */
    fun applyFilterValues() {
        filterCount = 0
        // With a null filterValue, Kotlin skips each right-hand side entirely, so nothing is
        // collected and filterCount stays 0. Categories with no checks are set to null, clearing
        // earlier values.
        filterValue?.tournamentIds = collectFilterIds(tournaments)
        filterValue?.teamIds = collectFilterIds(teams)
        filterValue?.ballTypes = collectFilterIds(ballTypesList)
        filterValue?.matchFormats = collectFilterIds(matchInningsList)
        filterValue?.years = collectFilterIds(yearsList)
        filterValue?.overs = collectFilterIds(oversList)
        filterValue?.tournamentCategories = collectFilterIds(tournamentCategories) //set categories
        filterValue?.associationIds = collectFilterIds(associations) //set associations
        filterValue?.matchCategories = collectFilterIds(matchCategories) //set match categories
        filterValue?.groundIds = collectFilterIds(grounds)
        filterValue?.opponentTeamIds = collectFilterIds(opponentTeams)
        filterValue?.otherIds = collectFilterIds(others)
        filterValue?.pitchTypeIds = collectFilterIds(pitchTypes)
    }

    /**
     * Pairs the tab's category with its page index, under the keys filterType and position.
     */
    fun createTabBundle(filterTabType: FilterTabType?, position: Int): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("filterType", filterTabType)
        bundle.putInt("position", position)
        return bundle
    }

    /**
     * Builds a guide overlay on the given view with a title, a description and a language switch;
     * a null view shows nothing, and any failure while building is caught.
     */
    fun showShowcase(view: View?) {
        if (view == null) return
        try {
            // A tap on the language option switches the guide language, then hides and rebuilds
            // the overlay so it shows the new text. A tap on the target just hides it.
            val showcaseListener = ShowcaseListener { childView, action ->
                when (childView) {
                    (R.id.tvShowCaseLanguage) -> {
                        Utils.setAppGuideLanguage(this)
                        hideShowCase()
                        showShowcase(view)
                    }
                    (view.id) -> {
                        hideShowCase()
                    }
                }
            }
            // Any earlier overlay is removed before a new one is built, so two never stack.
            hideShowCase()
            showcaseViewBuilder = ShowcaseViewBuilder(this, view)
            showcaseViewBuilder!!.setShowcaseShape(1)
                    .setTitle(Utils.getLocaleString(this, R.string.public_profile_help_title))
                    .setDescription(Utils.getLocaleString(this, R.string.save_filter_help_detail))
                    .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
                    .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
                    .addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseListener)
                    .setHideOnTargetClick((view.id), showcaseListener)
            showcaseViewBuilder!!.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Safe to call before any overlay exists, since the builder is then null.
     */
    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * Returns the index of the pager page now shown.
     */
    fun getCurrentItem(): Int {
        val pagerMatches: ViewPager = findViewById(R.id.pagerMatches) as ViewPager
        return pagerMatches.currentItem
    }

    /**
     * Reorders the list in place so checked items come first, with each group sorted by name. For
     * example, [b checked, A, c checked] sorts to [A, b, c], the checked b and c are pulled out,
     * and the result is [b, c, A].
     */
    fun getFinalSortedData(filterList: ArrayList<FilterModel>): ArrayList<FilterModel> {
        if (filterList.size > 0) {
            getSortedList(filterList)
            val tempList: ArrayList<FilterModel> = ArrayList()

            // The loop walks backwards so removeAt does not shift items that are still to be
            // visited.
            var i = filterList.size - 1
            while (i >= 0) {
                if (filterList[i].isCheck) {
                    tempList.add(filterList[i])
                    filterList.removeAt(i)
                }
                i--
            }

            // Sorted again because the backward walk collected the checked items in reverse name
            // order.
            getSortedList(tempList)

            // The checked items are followed by the remaining items, and the result is copied back
            // into the caller's list object.
            tempList.addAll(filterList)
            filterList.clear()
            filterList.addAll(tempList)
        }
        return filterList
    }
}
