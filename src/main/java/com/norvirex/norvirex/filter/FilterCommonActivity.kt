/*
 * Shows a tabbed filter screen whose tabs, options and pre-selected entries depend on a filter
 * type passed in the starting intent, and hands the chosen values back to the caller. onCreate
 * reads the extras and starts at most one server fetch. That fetch's callback parses JSON arrays
 * into the activity's FilterModel lists, checking items whose ids appear in the incoming
 * FilterValue, then calls setupTabs to build one FilterCommonFragment page per list. The lists are
 * shared state: parsing must fill them before setupTabs reads them, and collectSelectedFilters
 * later reads their isCheck flags to rewrite the FilterValue. Apply returns that value and a
 * checked-item count with RESULT_OK, while back and up finish without setting a result.
 */
package com.norvirex.norvirex.filter

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import butterknife.ButterKnife

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.FilterValue
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger

import org.json.JSONArray
import org.json.JSONException

/**
 * Acts as its own tab-selection and click listener; the tab callbacks are registered in setupTabs
 * and the click handlers in onCreate.
 */
class FilterCommonActivity : BaseActivity(), TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Created in setupTabs only once data has arrived and stays null until then, so resetFilter
     * does nothing before the first response is handled.
     */
    private var pagerAdapter: CommonPagerAdapter? = null
    /**
     * Read from the optional "isBadgesFilter" extra and stays false when that extra is absent.
     */
    var isBadgeFilter: Boolean = false
    /**
     * Recomputed by collectSelectedFilters as the total of checked items across every list it
     * reads, because getCheckedIds adds one per checked item; two cities plus one ball type
     * checked gives 3.
     */
    var filterCount: Int = 0
    /**
     * The caller's current selections, each kept as a comma-separated id string. The parsers check
     * items whose ids appear in it, and collectSelectedFilters overwrites its fields before it is
     * returned. When it is null nothing is pre-checked and every ?. write is skipped.
     */
    var filterValue: FilterValue? = null
    /**
     * Picks which fetch onCreate starts and which tabs setupTabs builds, by comparison with fixed
     * strings such as "ALL_MATCHES" and "ECOSYSTEM".
     */
    var filterType: String? = null
    /**
     * Filled with Bundle.getInt, which yields 0 when the key is missing, so the value handed to
     * getEcosystemFilterData is not null.
     */
    private var ecosystemId: Int? = 0
    /**
     * One option list per possible tab; each FilterModel holds an id, a display name and an
     * isCheck flag that drives both pre-selection and the values written back on apply.
     */
    var locations = ArrayList<FilterModel>()
    var ballType = ArrayList<FilterModel>()
    var status = ArrayList<FilterModel>()
    var category = ArrayList<FilterModel>()
    var matchTypes = ArrayList<FilterModel>()
    var teamsList = ArrayList<FilterModel>()
    var tournamentList = ArrayList<FilterModel>()
    var othersList = ArrayList<FilterModel>()
    var lookingTypeList = ArrayList<FilterModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matches)
        ButterKnife.bind(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra("activity_title")
        findViewById<View>(R.id.layoutNoInternet)!!.visibility = View.GONE
        // The intent must carry extras, since this and the reads below all go through extras!!.
        filterType = intent.extras!!.getString("filterType")
        if (intent.hasExtra("isBadgesFilter"))
            isBadgeFilter = intent.extras!!.getBoolean("isBadgesFilter")

        // The same "extra_filter_value" key carries the updated value back in onClick, so the
        // caller reads both input and result under one key.
        filterValue = intent.extras!!.getParcelable("extra_filter_value")
        ecosystemId = intent.extras!!.getInt("ecosystemId")
        findViewById<TabLayout>(R.id.tabLayoutMatches)!!.tabGravity = TabLayout.GRAVITY_FILL

        // When offline the no-internet view is shown, but the fetch chosen below is still started.
        if (!Utils.isNetworkAvailable(this))
            loadNoInternetConnectionView(com.norvirex.stpl.R.id.layoutNoInternet, com.norvirex.stpl.R.id.mainLayoutForTab)
        // The apply button and both reset controls all route to onClick; the reset button's label
        // is set to the "reset all" string.
        findViewById<Button>(R.id.btnApplyFilter)!!.visibility = View.VISIBLE
        findViewById<Button>(R.id.btnApplyFilter)!!.setOnClickListener(this)
        findViewById<Button>(R.id.btnResetFilter)!!.text = getString(R.string.reset_all)
        findViewById<RelativeLayout>(R.id.layReset)!!.visibility = View.VISIBLE
        findViewById<Button>(R.id.btnResetFilter)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layReset)!!.setOnClickListener(this)

        // At most one branch runs. MY_MATCHES passes createdBy 0 while ALL_MATCHES and both
        // tournament types pass -1, and the "my" variants add a scope string. A missing or
        // unmatched filterType fetches nothing, so no tabs are ever built.
        if (filterType.equals("MY_TOURNAMENTS")) {
            getTournamentFilters(-1, "mytournaments")
        } else if (filterType.equals("ALL_TOURNAMENT")) {
            getTournamentFilters(-1, null)
        } else if (filterType.equals("MY_MATCHES")) {
            fetchMatchFilters(0, "mymatches")
        } else if (filterType.equals("ALL_MATCHES")) {
            fetchMatchFilters(-1, null)
        } else if (filterType.equals("LOOKING_FOR")) {
            fetchLookingForCities()
        } else if (filterType.equals("ECOSYSTEM")) {
            getEcosystemFilterData()
        }
    }

    /**
     * Builds the pages from the lists filled by the fetch callbacks and binds them to the pager
     * and tab strip. It must run after parsing, because an empty list is how most optional tabs
     * are left out.
     */
    private fun setupTabs() {
        // Each tab receives the adapter's count at the moment it is added as its "position", so
        // that value equals the tab's index. For ALL_MATCHES with tournaments and teams present:
        // tournament 0, status 1, teams 2, ball type 3, match type 4.
        pagerAdapter = CommonPagerAdapter(supportFragmentManager, findViewById<TabLayout>(R.id.tabLayoutMatches)!!.tabCount)

        // Match filters: tournament and teams tabs appear only when the server sent entries, and
        // ball type and match type always appear. A status tab is added only for ALL_MATCHES and
        // an others tab only for MY_MATCHES.
        if (filterType.equals("MY_MATCHES") || filterType.equals("ALL_MATCHES")) {
            if (tournamentList.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(tournamentList), createBundle(FilterTabType.TOURNAMENT, pagerAdapter!!.count), getString(R.string.title_tournament))
            }

            if (filterType.equals("ALL_MATCHES")) {
                // The status page gets the "extra_is_multiple_selection" extra set to false,
                // whereas pages built through createBundle carry no such key.
                pagerAdapter?.addFragmentWithBundle(
                    FilterCommonFragment.newInstance(status),
                    createMultiSelectBundle(FilterTabType.STATUS, pagerAdapter!!.count, false),
                    getString(R.string.tab_title_status)
                )
            }

            if (teamsList.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(teamsList), createBundle(FilterTabType.TEAMS, pagerAdapter!!.count), getString(R.string.title_teams))
            }

            if ("1".equals("0", true)) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(locations), createBundle(FilterTabType.LOCATION, pagerAdapter!!.count), getString(R.string.location))
            }

            pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(ballType), createBundle(FilterTabType.BALL_TYPE, pagerAdapter!!.count), getString(R.string.tab_ball_type))
            pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(matchTypes), createBundle(FilterTabType.MATCH_TYPE, pagerAdapter!!.count), getString(R.string.match_type))

            if (filterType.equals("MY_MATCHES")) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(othersList), createBundle(FilterTabType.OTHERS, pagerAdapter!!.count), getString(R.string.other_ball_small))
            }
        } else if (filterType.equals("LOOKING_FOR")) {
            // The looking-for screen always shows location, type and ball type in that order, and
            // the type page carries the multi-selection extra set to false.
            pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(locations), createBundle(FilterTabType.LOCATION, pagerAdapter!!.count), getString(R.string.location))
            pagerAdapter?.addFragmentWithBundle(
                FilterCommonFragment.newInstance(lookingTypeList),
                createMultiSelectBundle(FilterTabType.OTHERS, pagerAdapter!!.count, false),
                getString(
                    R.string.type
                )
            )
            pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(ballType), createBundle(FilterTabType.BALL_TYPE, pagerAdapter!!.count), getString(R.string.tab_ball_type))
        } else if (filterType.equals("ECOSYSTEM")) {
            // Each ecosystem tab is shown only when its list is non-empty, so a response with none
            // of the arrays leaves the pager with no pages.
            if (tournamentList.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(tournamentList), createBundle(FilterTabType.TOURNAMENT, pagerAdapter!!.count), getString(R.string.title_tournament))
            }

            if (locations.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(locations), createBundle(FilterTabType.LOCATION, pagerAdapter!!.count), getString(R.string.location))
            }

            if (matchTypes.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(matchTypes), createBundle(FilterTabType.MATCH_TYPE, pagerAdapter!!.count), getString(R.string.match_type))
            }

            if (ballType.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(ballType), createBundle(FilterTabType.BALL_TYPE, pagerAdapter!!.count), getString(R.string.tab_ball_type))
            }
        } else {
            // Remaining types are the tournament filters. Location and ball type always appear;
            // match type, status and category appear only when non-empty. Category stays empty for
            // MY_TOURNAMENTS because parseTournamentCategories adds nothing in that case.
            pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(locations), createBundle(FilterTabType.LOCATION, pagerAdapter!!.count), getString(R.string.location))
            pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(ballType), createBundle(FilterTabType.BALL_TYPE, pagerAdapter!!.count), getString(R.string.tab_ball_type))

            if (matchTypes.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(matchTypes), createBundle(FilterTabType.MATCH_TYPE, pagerAdapter!!.count), getString(R.string.match_type))
            }

            if (status.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(status), createBundle(FilterTabType.STATUS, pagerAdapter!!.count), getString(R.string.tab_title_status))
            }

            if (category.size > 0) {
                pagerAdapter?.addFragmentWithBundle(FilterCommonFragment.newInstance(category), createBundle(FilterTabType.CATEGORY, pagerAdapter!!.count), getString(R.string.tab_category))
            }
        }

        // Setting the off-screen limit to the page count keeps every page's fragment attached
        // while the user swipes between tabs.
        findViewById<ViewPager>(R.id.pagerMatches)!!.offscreenPageLimit = pagerAdapter!!.count
        findViewById<TabLayout>(R.id.tabLayoutMatches)!!.setupWithViewPager(findViewById<ViewPager>(R.id.pagerMatches))
        findViewById<ViewPager>(R.id.pagerMatches)!!.adapter = pagerAdapter
        // The page-change listener keeps the tab indicator in step with swipes, and onTabSelected,
        // registered next, moves the pager when a tab is tapped.
        findViewById<ViewPager>(R.id.pagerMatches)!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabLayoutMatches)))
        findViewById<TabLayout>(R.id.tabLayoutMatches)!!.addOnTabSelectedListener(this)
    }

    /**
     * Each page receives its tab type under "filterType" as a Serializable enum, and its index
     * under "position".
     */
    private fun createBundle(filterType: FilterTabType, position: Int): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("filterType", filterType)
        bundle.putInt("position", position)
        return bundle
    }

    /**
     * Same keys as createBundle plus the "extra_is_multiple_selection" flag.
     */
    private fun createMultiSelectBundle(filterType: FilterTabType, position: Int, isMultiple: Boolean): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("filterType", filterType)
        bundle.putInt("position", position)
        bundle.putBoolean("extra_is_multiple_selection", isMultiple)
        return bundle
    }

    /**
     * Finishes without calling setResult, so the caller gets no filter value; only the apply
     * button returns one.
     */
    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        finish()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    // filter Locations
    private fun parseCities(teams: JSONArray?) {
        // Only non-empty arrays are parsed, and the list is then reordered with checked cities
        // first. The incoming cityIds string is split on commas and matched by exact string, so
        // "12,5" checks city "5" but not "15" or "125".
        if (teams != null && teams.length() > 0) {
            for (teamsIndex in 0 until teams.length()) {

                val item = FilterModel()

                try {
                    // If getJSONObject throws, the exception is printed and the item is still
                    // added, with only the fields set before the throw.
                    item.id = teams.getJSONObject(teamsIndex).optString("city_id")
                    item.name = teams.getJSONObject(teamsIndex).optString("city_name")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (!Utils.isEmptyString(filterValue?.cityIds)) {
                    val formats = filterValue?.cityIds?.split(",")
                    if (formats != null && formats.contains(item.id)) {
                        item.isCheck = true
                    }
                }
                locations.add(item)
            }
            locations = getFinalSortedData(locations)
        }
    }

    /**
     * Teams are matched against teamIds by the same split-and-exact-match rule. Unlike
     * parseCities, an empty array still reaches getFinalSortedData, which returns an empty list
     * unchanged.
     */
    private fun parseTeams(teams: JSONArray?) {
        if (teams != null) {
            for (teamsIndex in 0 until teams.length()) {

                val item = FilterModel()

                try {
                    item.id = teams.getJSONObject(teamsIndex).optString("team_id")
                    item.name = teams.getJSONObject(teamsIndex).optString("team_name")
                    item.isCheck = false

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (!Utils.isEmptyString(filterValue?.teamIds)) {
                    val formats = filterValue?.teamIds?.split(",")
                    if (formats != null && formats.contains(item.id)) {
                        item.isCheck = true
                    }
                }
                teamsList.add(item)
            }
            teamsList = getFinalSortedData(teamsList)
        }
    }

    // Inning type = matchType
    private fun parseInningTypes(inning: JSONArray?) {
        // Inning types fill matchTypes and are matched against matchFormats. They keep server
        // order because they are not passed through getFinalSortedData.
        if (inning != null) {
            for (inningIndex in 0 until inning.length()) {
                val item = FilterModel()
                try {
                    item.id = inning.getJSONObject(inningIndex).optString("inning_type_id")
                    item.name = inning.getJSONObject(inningIndex).optString("inning_type")
                    item.isCheck = false

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (!Utils.isEmptyString(filterValue?.matchFormats)) {
                    val formats = filterValue?.matchFormats?.split(",")
                    if (formats != null && formats.contains(item.id)) {
                        item.isCheck = true
                    }
                }
                matchTypes.add(item)
            }
        }
    }

    // filter Categories
    private fun parseTournamentCategories(tournamentCategory: JSONArray?) {
        // Each category is a plain string used as both id and name. For MY_TOURNAMENTS no category
        // is added, so no category tab appears.
        if (tournamentCategory != null) {
            for (tournamentCategoryIndex in 0 until tournamentCategory.length()) {
                val item = FilterModel()
                try {
                    item.id = tournamentCategory.getString(tournamentCategoryIndex)
                    item.name = tournamentCategory.getString(tournamentCategoryIndex)
                    item.isCheck = false

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // This comparison ignores case, whereas the filterType checks in onCreate and
                // setupTabs are case-sensitive.
                if (!filterType.equals("MY_TOURNAMENTS", true)) {
                    if (!Utils.isEmptyString(filterValue?.tournamentCategories)) {
                        val formats = filterValue?.tournamentCategories?.split(",")
                        if (formats != null && formats.contains(item.id)) {
                            item.isCheck = true
                        }
                    }
                    category.add(item)
                }
            }
        }
    }

    // filter Ball Types
    private fun parseBallTypes(ballType: JSONArray?) {
        // Entries are plain strings, each used as both id and name. The item is added before its
        // check flag is set, which still takes effect because the list holds that same object.
        // Order stays as received.
        if (ballType != null) {
            for (ballTypeIndex in 0 until ballType.length()) {
                val item = FilterModel()
                item.id = ballType.optString(ballTypeIndex)
                item.name = ballType.optString(ballTypeIndex)
                this.ballType.add(item)
                if (!Utils.isEmptyString(filterValue?.ballTypes)) {
                    val formats = filterValue?.ballTypes?.split(",")
                    if (formats != null && formats.contains(item.id)) {
                        item.isCheck = true
                    }
                }
            }
        }
    }

    /**
     * Reads status_id and type from each object and checks ids listed in statusIds. In the shown
     * code only the tournament fetch calls this.
     */
    private fun parseStatuses(status: JSONArray?) {
        if (status != null) {
            for (statusIndex in 0 until status.length()) {
                val item = FilterModel()
                try {
                    item.id = status.getJSONObject(statusIndex).optString("status_id")
                    item.name = status.getJSONObject(statusIndex).optString("type")
                    item.isCheck = false
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                Logger.d("Status ID ${filterValue?.statusIds}")
                if (!Utils.isEmptyString(filterValue?.statusIds)) {
                    val formats = filterValue?.statusIds?.split(",")
                    if (formats != null && formats.contains(item.id)) {
                        item.isCheck = true
                    }
                }
                this.status.add(item)
            }
        }
    }

    /**
     * Tournaments from the match-filter response are checked from tournamentIds, then sorted with
     * the checked ones first.
     */
    private fun parseTournaments(tournaments: JSONArray?) {
        if (tournaments != null) {
            for (statusIndex in 0 until tournaments.length()) {
                val item = FilterModel()
                try {
                    item.id = tournaments.getJSONObject(statusIndex).optString("tournament_id")
                    item.name = tournaments.getJSONObject(statusIndex).optString("tournament_name")
                    item.isCheck = false
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (!Utils.isEmptyString(filterValue?.tournamentIds)) {
                    val formats = filterValue?.tournamentIds?.split(",")
                    if (formats != null && formats.contains(item.id)) {
                        item.isCheck = true
                    }
                }
                tournamentList.add(item)
            }
            tournamentList = getFinalSortedData(tournamentList)
        }
    }

    /**
     * Besides id and name, each other-type keeps its note text; checked entries are sorted to the
     * front.
     */
    private fun parseOtherTypes(others: JSONArray?) {
        if (others != null) {
            for (status in 0 until others.length()) {
                val item = FilterModel()
                try {
                    item.id = others.getJSONObject(status).optString("other_type_id")
                    item.name = others.getJSONObject(status).optString("other_type")
                    item.note = others.getJSONObject(status).optString("note")
                    item.isCheck = false
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (!Utils.isEmptyString(filterValue?.otherIds)) {
                    val formats = filterValue?.otherIds?.split(",")
                    if (formats != null && formats.contains(item.id)) {
                        item.isCheck = true
                    }
                }
                othersList.add(item)
            }
            othersList = getFinalSortedData(othersList)
        }
    }

    /**
     * Both menu items are inflated but hidden, so resetting goes through the reset button or
     * layout instead of the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        val resetMenu = menu.findItem(R.id.action_reset)
        menu.findItem(R.id.action_filter).isVisible = false
        resetMenu.isVisible = false
        return true
    }

    /**
     * Up navigation goes through onBackPressed, and super is still called afterwards for every
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.action_reset -> {
                resetFilter()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    /**
     * Moves the pager to the tapped tab; reselecting or leaving a tab needs no action.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        findViewById<ViewPager>(R.id.pagerMatches)!!.currentItem = tab.position
    }

    /**
     * Apply first rewrites filterValue from the lists, then returns it together with the
     * checked-item count. Both reset controls clear selections without closing the screen.
     */
    override fun onClick(view: View) {
        when (view.id) {
            com.norvirex.stpl.R.id.btnApplyFilter -> {
                collectSelectedFilters()
                Utils.hideSoftKeyboard(this@FilterCommonActivity)
                val intent = Intent()
                intent.putExtra("extra_filter_value", filterValue)
                intent.putExtra("extra_filter_count", filterCount)
                setResult(RESULT_OK, intent)
                finish()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }

            com.norvirex.stpl.R.id.btnResetFilter, com.norvirex.stpl.R.id.layReset -> {
                resetFilter()
            }
        }
    }


    /**
     * filterCount is zeroed first because every getCheckedIds call adds to it. For MY_MATCHES the
     * status list is neither written back nor counted, so statusIds keeps its incoming value. A
     * list with nothing checked sets its field to null, which clears any earlier selection.
     */
    private fun collectSelectedFilters() {
        filterCount = 0

        filterValue?.cityIds = getCheckedIds(locations)

        if (!filterType.equals("MY_MATCHES")) {
            filterValue?.statusIds = getCheckedIds(status)
        }

        filterValue?.ballTypes = getCheckedIds(ballType)
        filterValue?.tournamentCategories = getCheckedIds(category)
        filterValue?.tournamentIds = getCheckedIds(tournamentList)
        filterValue?.teamIds = getCheckedIds(teamsList)
        filterValue?.otherIds = getCheckedIds(othersList)
        filterValue?.lookingTypeId = getCheckedIds(lookingTypeList)
        filterValue?.lookingTypeName = getCheckedNames(lookingTypeList)
        filterValue?.matchFormats = getCheckedIds(matchTypes)
    }

    /**
     * Joins the ids of checked items with commas in list order. It returns null when nothing is
     * checked or the list is null or empty. For example, checked ids "4" then "9" give "4,9" and
     * add 2 to filterCount.
     */
    private fun getCheckedIds(list: java.util.ArrayList<FilterModel>?): String? {
        var ids: String? = null
        if (list != null && list.size > 0) {
            for (item in list) {
                if (item.isCheck) {
                    filterCount++
                    ids = if (Utils.isEmptyString(ids)) {
                        item.id
                    } else {
                        "$ids,${item.id}"
                    }
                }
            }
            Logger.d("IDS $ids")
        }
        return ids
    }

    /**
     * Builds the comma-separated label string stored in lookingTypeName, returning null when
     * nothing is checked. Unlike getCheckedIds it leaves filterCount unchanged.
     */
    private fun getCheckedNames(list: java.util.ArrayList<FilterModel>?): String? {
        var names: String? = null
        if (list != null && list.size > 0) {
            for (item in list) {
                if (item.isCheck) {
                    names = if (Utils.isEmptyString(names)) {
                        item.labelValue
                    } else {
                        "$names,${item.name}"
                    }
                }
            }
            Logger.d("NAMES $names")
        }
        return names
    }

    /**
     * Non-guest users send the current user's access token and guests send null. The response
     * holds city, type and ball_type arrays, and tabs are built only when the body is non-null.
     */
    private fun fetchLookingForCities() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getLookingForCitiesData",
            NorviRex.apiClient.getLookingForCitiesData(Utils.udid(this), if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().currentUser!!.accessToken),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // The progress dialog is hidden before the error check, so it closes on both
                    // outcomes. On error only the bottom bar is shown and no tabs are built.
                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(this@FilterCommonActivity, err.message)
                        return
                    }
                    try {
                        val jsonObject = response!!.jsonObject
                        Logger.d("getLookingForCitiesData onApiResponse: $jsonObject")
                        if (jsonObject != null) {
                            val city = jsonObject.optJSONArray("city")
                            val type = jsonObject.optJSONArray("type")
                            val ballType = jsonObject.optJSONArray("ball_type")
                            parseCities(city)
                            // Looking types are parsed inline because each one also carries a
                            // type_label, stored in labelValue. They are checked from
                            // lookingTypeId and then sorted with the checked ones first.
                            type?.let {

                                if (it.length() > 0) {
                                    for (identifierIndex in 0 until it.length()) {
                                        val item = FilterModel()
                                        try {
                                            item.id = type.getJSONObject(identifierIndex).optString("type_id")
                                            item.name = type.getJSONObject(identifierIndex).optString("type")
                                            item.labelValue = type.getJSONObject(identifierIndex).optString("type_label")
                                            item.isCheck = false
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        if (!Utils.isEmptyString(filterValue?.lookingTypeId)) {
                                            val types = filterValue?.lookingTypeId?.split(",")
                                            if (types != null && types.contains(item.id)) {
                                                item.isCheck = true
                                            }
                                        }
                                        lookingTypeList.add(item)
                                    }
                                    lookingTypeList = getFinalSortedData(lookingTypeList)
                                }
                            }
                            // In this response ball types are objects with ball_type_id and
                            // ball_type, unlike the plain strings parseBallTypes expects, so they
                            // are parsed inline. They are checked from ballTypes and keep server
                            // order.
                            ballType?.let {
                                if (it.length() > 0) {
                                    for (identifierIndex in 0 until ballType.length()) {
                                        val item = FilterModel()
                                        try {
                                            item.id = ballType.getJSONObject(identifierIndex).optString("ball_type_id")
                                            item.name = ballType.getJSONObject(identifierIndex).optString("ball_type")
                                            item.isCheck = false
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        if (!Utils.isEmptyString(filterValue?.ballTypes)) {
                                            val types = filterValue?.ballTypes?.split(",")
                                            if (types != null && types.contains(item.id)) {
                                                item.isCheck = true
                                            }
                                        }
                                        // The qualified name is required because the local val
                                        // ballType shadows the field.
                                        this@FilterCommonActivity.ballType.add(item)
                                    }
                                }
                            }

                            setupTabs()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * createdBy and showMatches go straight into the request. Every list is cleared before
     * parsing, so the lists hold only this response's entries.
     */
    private fun fetchMatchFilters(createdBy: Int, showMatches: String?) {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "upload_media",
            NorviRex.apiClient.getMatchesFilterData(Utils.udid(this), if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().accessToken,
                createdBy, showMatches, NorviRex.getApp().yourAppConfig.childAssociationIds,0),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(this@FilterCommonActivity, err.message)
                        return
                    }
                    try {
                        val jsonObject = response!!.jsonObject
                        Logger.d("onApiResponse: $jsonObject")
                        if (jsonObject != null) {
                            matchTypes.clear()
                            ballType.clear()
                            status.clear()
                            locations.clear()
                            tournamentList.clear()
                            othersList.clear()
                            teamsList.clear()
                            category.clear()

                            val city = jsonObject.optJSONArray("cities")
                            parseCities(city)
                            val team = jsonObject.optJSONArray("teams")
                            parseTeams(team)
                            val ballTypeArray = jsonObject.optJSONArray("ball_type")
                            parseBallTypes(ballTypeArray)
                            val inning = jsonObject.optJSONArray("inning")
                            parseInningTypes(inning)
                            val tournaments = jsonObject.optJSONArray("tournaments")
                            parseTournaments(tournaments)
                            val other = jsonObject.optJSONArray("other")
                            parseOtherTypes(other)
                            val matchStatuses = jsonObject.optJSONArray("match_status")
                            // Status selection has two sources. With no incoming statusIds, the
                            // server's is_selected value decides, where 1 means checked. Otherwise
                            // only ids listed in statusIds are checked and is_selected is ignored.
                            // For example, statusIds null with is_selected 1 gives checked;
                            // statusIds "2" checks only status "2".
                            matchStatuses?.let {
                                if (matchStatuses.length() > 0) {
                                    for (matchStatusIndex in 0 until matchStatuses.length()) {
                                        val matchStatusObject = matchStatuses.optJSONObject(matchStatusIndex)
                                        val item = FilterModel()
                                        try {
                                            item.name = matchStatusObject.optString("match_status_name")
                                            item.id = matchStatusObject.optString("match_status_id")
                                            if (Utils.isEmptyString(filterValue?.statusIds)) {
                                                item.isCheck = matchStatusObject.optInt("is_selected") == 1
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }

                                        if (!Utils.isEmptyString(filterValue?.statusIds)) {
                                            val formats = filterValue?.statusIds?.split(",")
                                            if (formats != null && formats.contains(item.id)) {
                                                item.isCheck = true
                                            }
                                        }
                                        status.add(item)
                                    }
                                }
                            }
                        }
                        // This runs even for a null body. The data-dependent tabs then drop out,
                        // leaving ball type and match type with empty lists, plus status for
                        // ALL_MATCHES or others for MY_MATCHES.
                        setupTabs()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }


    /**
     * Serves both tournament filter types. It appends to the lists as they stand, without clearing
     * them, and builds tabs even when the body is null. The child association ids are always sent.
     */
    fun getTournamentFilters(createdBy: Int, showTournaments: String?) {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "player_filter_data",
            NorviRex.apiClient.getTournamentFilterData(Utils.udid(this), NorviRex.getApp().accessToken, createdBy, showTournaments,
                if ("1".equals("1", true)) NorviRex.getApp().yourAppConfig.childAssociationIds else null
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(this@FilterCommonActivity, err.message)
                        return
                    }
                    try {
                        val jsonObject = response!!.jsonObject
                        Logger.d("onApiResponse: $jsonObject")
                        if (jsonObject != null) {
                            val ballTypeArray = jsonObject.optJSONArray("ball_type")
                            parseBallTypes(ballTypeArray)
                            val statusArray = jsonObject.optJSONArray("status")
                            parseStatuses(statusArray)
                            val city = jsonObject.optJSONArray("cities")
                            parseCities(city)
                            val jsonArray = jsonObject.optJSONArray("tournament_category")
                            parseTournamentCategories(jsonArray)
                            val inning = jsonObject.optJSONArray("inning")
                            parseInningTypes(inning)
                        }
                        setupTabs()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Requests scorer filter data for the ecosystem id from the intent. The four lists it fills
     * are cleared before the body is read.
     */
    fun getEcosystemFilterData() {
        val dialog = Utils.showProgress(this, true)
        val call = NorviRex.apiClient.getScorerFilterData(Utils.udid(this), NorviRex.getApp().accessToken, ecosystemId!!)

        ApiCallManager.enqueue("player_filter_data", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)

                if (error != null) {
                    Logger.d("err $error")
                    showBottomErrorBar(this@FilterCommonActivity, error.message)
                    return
                }

                try {
                    val jsonObject = response!!.jsonObject
                    Logger.d("onApiResponse: $jsonObject")
                    matchTypes.clear()
                    tournamentList.clear()
                    ballType.clear()
                    locations.clear()

                    if (jsonObject != null) {
                        val tournamentsArray = jsonObject.optJSONArray("tournaments")

                        // Tournaments are parsed inline from tournament_id and tournament_name,
                        // checked from tournamentIds, then sorted with the checked ones first.
                        if (tournamentsArray != null) {
                            for (i in 0 until tournamentsArray.length()) {
                                val item = FilterModel()
                                item.id = tournamentsArray.optJSONObject(i).optString("tournament_id")
                                item.name = tournamentsArray.optJSONObject(i).optString("tournament_name")

                                if (!Utils.isEmptyString(filterValue?.tournamentIds)) {
                                    val formats = filterValue?.tournamentIds?.split(",")
                                    if (formats != null && formats.contains(item.id)) {
                                        item.isCheck = true
                                    }
                                }

                                tournamentList.add(item)
                            }

                            tournamentList = getFinalSortedData(tournamentList)
                        }

                        // Locations reuse parseCities, so they are sorted the same way and skipped
                        // when the array is empty.
                        val city = jsonObject.optJSONArray("locations")
                        parseCities(city)

                        val matchFormatsArray = jsonObject.optJSONArray("match_types")
                        if (matchFormatsArray != null) {
                            for (i in 0 until matchFormatsArray.length()) {
                                val item = FilterModel()
                                item.id = matchFormatsArray.optJSONObject(i).optString("match_type_id")
                                item.name = matchFormatsArray.optJSONObject(i).optString("match_type")

                                // A match type whose id is "-1" is dropped entirely and never
                                // becomes a selectable option.
                                if(!item.id.equals("-1", true)){
                                    if (!Utils.isEmptyString(filterValue?.matchFormats)) {
                                        val formats = filterValue?.matchFormats?.split(",")
                                        if (formats != null && formats.contains(item.id)) {
                                            item.isCheck = true
                                        }
                                    }

                                    matchTypes.add(item)
                                }
                            }
                        }

                        // Ball types here are plain strings and go through parseBallTypes.
                        val ballTypeArray = jsonObject.optJSONArray("ball_types")
                        parseBallTypes(ballTypeArray)
                    }

                    setupTabs()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sorts by name ignoring case, then pulls the checked items out while walking from the end, so
     * removals never shift indices still to be visited. It sorts those, puts them ahead of the
     * unchecked ones and refills the same list instance. For example, b(checked), A, c(checked), d
     * sorts to A, b, c, d; the walk collects c then b; re-sorting gives b, c; the result is b, c,
     * A, d.
     */
    fun getFinalSortedData(list: java.util.ArrayList<FilterModel>): ArrayList<FilterModel> {
        if (list.size > 0) {
            getSortedList(list)
            val allTrueItems = ArrayList<FilterModel>()
            for (i in list.size - 1 downTo 0) {
                if (list[i].isCheck) {
                    allTrueItems.add(list[i])
                    list.removeAt(i)
                }
            }

            getSortedList(allTrueItems)
            allTrueItems.addAll(list)
            list.clear()
            list.addAll(allTrueItems)
        }

        return list
    }

    /**
     * Sorts in place by name, ignoring case, and returns the same list.
     */
    fun getSortedList(modelArrayList: ArrayList<FilterModel>): ArrayList<FilterModel> {
        modelArrayList.sortWith { lhb, rhb -> lhb.name.compareTo(rhb.name, true) }
        return modelArrayList
    }

    /**
     * Asks each page's fragment to clear its selections, skipping pages whose fragment is absent
     * or whose filterAdapter is not set yet. It does nothing before setupTabs has created the
     * adapter.
     */
    fun resetFilter() {
        if (pagerAdapter != null) {
            for (position in 0 until pagerAdapter!!.count) {
                val fragment = (pagerAdapter as CommonPagerAdapter).getFragment(position) as FilterCommonFragment?
                if (fragment != null && fragment.filterAdapter != null)
                    fragment.deselectAll()
            }
        }
    }

    /**
     * Relies on TabLayout's internal view layout: the first child is the strip of tab views, and
     * each tab view's second child is its label. The label gets a bottom drawable for the active
     * or normal state, padded by 2dp.
     */
    fun setActiveTab(position: Int, isActive: Boolean) {
        try {
            val tabStrip = findViewById<TabLayout>(R.id.tabLayoutMatches)!!.getChildAt(0) as LinearLayout
            val tabView = tabStrip.getChildAt(position) as LinearLayout
            val tabTextView = tabView.getChildAt(1) as TextView

            if (isActive) {
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.shape_active_tab
                )

            } else {
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_normal_tab)
            }
            tabTextView.compoundDrawablePadding = Utils.convertDp2Pixels(this, 2)
        } catch (e: Exception) {
        }
    }

    /**
     * Index of the page the pager is currently showing.
     */
    fun getCurrentItem(): Int = findViewById<ViewPager>(R.id.pagerMatches)!!.currentItem
}
