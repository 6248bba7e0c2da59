/*
 * Hosts a tab pager that shows either one looking-for list or a matches page and a tournaments
 * page, chosen by a content type passed in the launch intent. It keeps a separate set of filter
 * fields for each of the three lists and mirrors each set in a FilterValue. That FilterValue is
 * sent to a shared filter screen, and the returned result is copied back into the fields and into
 * the visible fragment. onCreate builds the pager in initViews, and setData then seeds the default
 * city filters and, after a delay, sets up the current fragment, which also decides whether a
 * banner ad is shown. A filter count badge on the toolbar, one-time guide overlays and a
 * start-match flow that first queries the user's scored tournaments sit on top of this.
 */
package com.norvirex.norvirex.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.checkAllowToDisplayAds
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.HidingScrollListener
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.GlobalSearchActivityV1
import com.norvirex.norvirex.MatchesLiveFragment
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ads.AdsManager
import com.norvirex.norvirex.ads.IAdEventListener
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.filter.FilterCommonActivity
import com.norvirex.norvirex.lookingfor.LookingForFragmentKt
import com.norvirex.norvirex.lookingfor.model.LookingPostAddPopUp
import com.norvirex.norvirex.matches.StartMatchActivityNew
import com.norvirex.norvirex.matches.StartMatchSelectionActivity
import com.norvirex.norvirex.model.FilterValue
import com.norvirex.norvirex.model.TournamentModel
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.norvirex.norvirex.tournament.TournamentFilterActivity
import com.norvirex.norvirex.tournament.TournamentFragment
import com.norvirex.norvirex.tournament.TournamentOnboardingActivityKt
import com.norvirex.norvirex.tournament.TournamentRegistrationActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale

/**
 * The activity is its own tab listener, so a tab tap moves the pager, sets up that page's
 * fragment, updates the top card text and logs an analytics event.
 */
class ExploreHomeActivityKt : MultiLingualBaseActivity(), TabLayout.OnTabSelectedListener {
    /**
     * Header parts built by updateLookingHeader and passed to the looking-for fragment's filter
     * text; both stay empty until the first header refresh.
     */
    var headerTitle: String = ""
    var headerTitleCity: String = ""
    /**
     * Read only in onTabSelected; while false, the top card's text and visibility follow the
     * content type and the selected page.
     */
    private var isCardTopHidden = false
    /**
     * Set from the launch intent's boolean extra; when true, a back press reports RESULT_OK to the
     * caller before the activity finishes.
     */
    private var isDeeplinkFeed = false
    /**
     * Holds the guide overlay currently shown; every method that shows a guide first hides the
     * previous one and then replaces this reference, so one overlay is live at a time.
     */
    var showcaseViewBuilder: ShowcaseViewBuilder? = null

    /**
     * Adapter created in initViews; while it is null, onActivityResult, setCurrentPosition and
     * initFragment have no fragment to work on and do nothing.
     */
    var tournamentListPager: CommonPagerAdapter? = null

    /**
     * Action view of the filter menu item, rebound on every options-menu inflation; guide overlays
     * anchor to it and tapping it opens the filter screen.
     */
    var filterView: View? = null
    /**
     * Count badge inside the filter action view; updateFilterCount has no effect until the menu
     * has been created and this is set.
     */
    var txtViewCount: TextView? = null

    /**
     * Cached looking-for fragment, assigned by initFragment or applyLookingPost the first time
     * either reaches it.
     */
    var lookingForFragmentKt: LookingForFragmentKt? = null

    //    TOURNAMENT FILTER FIELDS
    private var tournamentCityIds: String? = null
    /**
     * Set to "2" by applyOpenTournamentFilter and setUpcomingTournament; otherwise it is copied
     * from the FilterValue the filter screen returns.
     */
    private var tournamentStatusIds: String? = null
    private var tournamentBallTypes: String? = null
    private var tournamentCategories: String? = null
    private var tournamentMatchFormats: String? = null
    /**
     * Active tournament filter count shown on the badge while page 1 is current; loadDefaultCity
     * adds one for the default city and the filter screen result replaces it.
     */
    var filterCount: Int = 0
    /**
     * Parcelable sent to the filter screen and replaced by the one it returns;
     * ensureTournamentFilterValue builds it from the fields above only when it is null.
     */
    var filterValueTournament: FilterValue? = null

    //    LOOKING FOR FILTER FIELDS
    @JvmField
    var lookingForFilterCount: Int = 0
    /**
     * Seeded with the default city by loadDefaultCity; getSelectedCityName reads only its first
     * comma-separated id.
     */
    private var lookingCityIds: String? = null
    /**
     * Set either from the filter screen result or by applyLookingPost from a pop-up choice.
     */
    private var lookingTypeId: String? = null
    private var lookingBallTypes: String? = null
    /**
     * Set to null by resetFilter and immediately rebuilt empty by ensureLookingFilterValue.
     */
    var filterValueLooking: FilterValue? = null

    //    MATCHES FILTER FIELDS
    private var matchCityIds: String? = null
    private var matchBallTypes: String? = null
    /**
     * Starts as "1", and applyFilterResult keeps it to a single value: an empty result becomes "1"
     * and a list such as "1,3" keeps only "1".
     */
    private var matchStatusIds: String? = "1"
    private var matchFormats: String? = null
    var filterValueMatch: FilterValue? = null
    /**
     * Starts at 1, so the matches badge shows 1 before any filter is applied and
     * getMatchFilterSummary does not take its early return on the first visit.
     */
    var liveFilterCount = 1

    /**
     * Default city resolved in loadDefaultCity, from the current user when available and otherwise
     * from the stored preference.
     */
    var cityId: Int = 0
    /**
     * Replaced by a new instance each time initExploreAd decides to show a banner.
     */
    var adsManager: AdsManager? = null
    /**
     * Cached on the first initFragment call for page 1; later calls reuse it and skip the initial
     * filter setup.
     */
    var allTournaments: TournamentFragment? = null
    /**
     * Cached on the first initFragment call for page 0; later calls reuse it and skip the initial
     * filter setup.
     */
    var matchesLiveFragment: MatchesLiveFragment? = null

    /**
     * Overwritten in initViews from the intent extra "Content Type"; this default only holds until
     * onCreate has run.
     */
    var containerContentType = ContentType.LOOKING

    fun getLookingForFilterCount(): Int = lookingForFilterCount

    /**
     * Left empty: only selection changes drive the pager and fragment setup.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    /**
     * LOOKING builds a single pager page with the tab strip hidden; MATCHES and TOURNAMENT build
     * the same two pages and differ only in the start page chosen by getPagerCurrentPosition.
     */
    enum class ContentType {
        LOOKING,
        MATCHES,
        TOURNAMENT
    }

    /**
     * Acts only on an OK result with data under RC_FILTER; it stores the result for the current
     * page through applyFilterResult and then pushes the new values into that page's fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || requestCode != RC_FILTER || data == null) {
            return
        }

        // With no adapter there is no fragment to refresh, so the whole result is dropped.
        tournamentListPager?.let {
            val fragment = it.getFragment(findViewById<ViewPager>(R.id.pagerTournament).currentItem)
            // A fragment that is missing or not attached cannot be refreshed, so the result is
            // discarded without being stored.
            if (fragment == null || fragment.activity == null) {
                return
            }
            // Must run before the when below, because it copies the returned FilterValue into the
            // fields that the fragment calls then read.
            applyFilterResult(data, findViewById<ViewPager>(R.id.pagerTournament).currentItem)

            when (containerContentType) {
                ContentType.LOOKING -> {
                    (fragment as LookingForFragmentKt).setData(
                        lookingCityIds,
                        lookingTypeId,
                        lookingBallTypes,
                        true,
                        true
                    )
                    // Header is rebuilt from the count and city ids that applyFilterResult has
                    // just updated.
                    updateLookingHeader()
                    fragment.setSpannedTextForFilter(headerTitle, headerTitleCity)
                }

                ContentType.MATCHES, ContentType.TOURNAMENT -> {
                    // Page 0 is the matches list and page 1 the tournaments list, in the order
                    // initViews added them.
                    if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 0) {
                        (fragment as MatchesLiveFragment).setData(
                            matchCityIds,
                            matchBallTypes,
                            matchFormats,
                            matchStatusIds
                        )
                        // Summary text for the matches header comes from liveFilterCount and the
                        // first match city id.
                        fragment.setSpannedTextForFilter(getMatchFilterSummary())
                    } else if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 1) {
                        (fragment as TournamentFragment).setFilterData(
                            tournamentCityIds,
                            tournamentBallTypes,
                            tournamentStatusIds,
                            tournamentCategories,
                            tournamentMatchFormats
                        )

                        // Summary text for the tournaments header comes from filterCount and the
                        // first tournament city id.
                        fragment.setSpannedTextForFilter(getTournamentFilterSummary())
                    }
                }
            }
        }
    }

    /**
     * Finishes with a slide animation instead of calling super; deep-link callers receive
     * RESULT_OK, any other caller gets the default result.
     */
    override fun onBackPressed() {
        if (isDeeplinkFeed)
            setResult(RESULT_OK)
        Utils.finishActivitySlide(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tournament)

        // Starts with the top card visible and the offline panel hidden; the retry button can
        // later swap the main layout back in.
        findViewById<CardView>(R.id.cardTop).visibility = View.VISIBLE
        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE

        // initViews builds the pager and ends in setData, which schedules the first fragment
        // setup; the click listeners are wired afterwards.
        initViews()
        setupClickListeners()
    }

    /**
     * Runs again after every invalidateOptionsMenu, so filterView and txtViewCount are rebound and
     * the badge is redrawn from the count that belongs to the current content type and page.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_search, menu)

        val filterItem = menu.findItem(R.id.action_filter)
        filterView = filterItem.actionView

        val itemShareImage = menu.findItem(R.id.action_info)
        itemShareImage.isVisible = false // hidden from UI only here

        menu.findItem(R.id.action_filter)
            .isVisible = (containerContentType != ContentType.LOOKING)
        filterItem.isVisible = true
        // The filter action layout is expected to contain a txtCount view of the app's TextView
        // type; the cast requires that view to be present.
        txtViewCount = filterView?.findViewById<View>(R.id.txtCount) as TextView

        // Tapping the action view opens the filter screen for whichever list is showing.
        filterView?.setOnClickListener { onFilterClicked() }

        when (containerContentType) {
            ContentType.LOOKING -> {
                // Search is hidden on the looking-for screen; the matches and tournaments screens
                // keep it.
                menu.findItem(R.id.action_search).isVisible = false
                updateFilterCount(lookingForFilterCount)
            }

            // The badge follows the page: liveFilterCount on page 0, filterCount on page 1, and no
            // update for any other position.
            ContentType.MATCHES, ContentType.TOURNAMENT -> {
                if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 0) updateFilterCount(
                    liveFilterCount
                )
                else if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 1) updateFilterCount(
                    filterCount
                )
            }

        }

        return true
    }

    /**
     * Launches the shared filter screen with the current FilterValue, a filter type key and a
     * title for the current list; the result returns through onActivityResult under RC_FILTER.
     */
    fun onFilterActivity() {

        val filterIntent = Intent(this@ExploreHomeActivityKt, TournamentFilterActivity::class.java)
        when (containerContentType) {
            ContentType.LOOKING -> {
                // The looking-for screen sends the looking FilterValue with the LOOKING_FOR type
                // key.
                val intent = Intent(this, FilterCommonActivity::class.java).apply {
                    putExtra("extra_filter_value", filterValueLooking)
                    putExtra("filterType", "LOOKING_FOR")
                    putExtra("activity_title", getString(R.string.looking_filter_title))
                }
                startActivityForResult(intent, RC_FILTER)
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            }

            ContentType.MATCHES, ContentType.TOURNAMENT -> {
                val intent = Intent(this, FilterCommonActivity::class.java)
                // Any page other than 0 is treated as the tournaments page here.
                if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 0) {
                    intent.putExtra("extra_filter_value", filterValueMatch)
                    intent.putExtra("filterType", "ALL_MATCHES")
                    intent.putExtra("activity_title", getString(R.string.matches_filte_title))
                } else {
                    intent.putExtra("extra_filter_value", filterValueTournament)
                    intent.putExtra("filterType", "ALL_TOURNAMENT")
                    intent.putExtra(
                        "activity_title",
                        getString(R.string.tournament_filte_title)
                    )
                }
                // The same request code is used for every list, so onActivityResult tells them
                // apart by content type and current page.
                startActivityForResult(intent, RC_FILTER)
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            }
        }
    }

    /**
     * Both branches end up in onFilterActivity; the looking branch goes through openLookingFilter.
     */
    fun onFilterClicked() {
        when (containerContentType) {
            ContentType.LOOKING -> openLookingFilter()

            ContentType.MATCHES, ContentType.TOURNAMENT -> onFilterActivity()
        }
    }

    /**
     * Home goes through onBackPressed so deep-link result handling applies; search opens global
     * search with a type chosen from the current page and no type extra for any other page. Both
     * paths still fall through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.action_search) {
            val intent = Intent(this, GlobalSearchActivityV1::class.java)
            if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 0) {
                intent.putExtra("extra_search_type", "matches")
            } else if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 1) {
                intent.putExtra("extra_search_type", "tournaments")
            }
            startActivity(intent)
            Utils.activityChangeAnimationBottom(this, true)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Scroll listener whose hide callback animates the top card to zero margins and radius, and
     * whose show callback animates it back to 8 dp margins and a 4 dp radius.
     */
    val hidingScrollListener: HidingScrollListener =
        object : HidingScrollListener() {
            override fun onHide() {
                hideViews()
            }

            override fun onShow() {
                showViews()
            }
        }

    /**
     * Moves the pager only once the adapter exists; ViewPager clamps a position past the last
     * page, so setUpcomingTournament's 3 lands on the last page.
     */
    fun setCurrentPosition(pos: Int) {
        tournamentListPager?.let {
            findViewById<ViewPager>(R.id.pagerTournament)?.currentItem = pos
        }
    }

    /**
     * Maps the content type to the start page: LOOKING and MATCHES open page 0, TOURNAMENT opens
     * page 1, the tournaments page of the two-page layout.
     */
    fun getPagerCurrentPosition(): Int = when (containerContentType) {
        ContentType.LOOKING -> 0
        ContentType.MATCHES -> 0
        ContentType.TOURNAMENT -> 1
    }

    /**
     * Keeps the pager in step with the tab and sets up that page's fragment, which covers caching,
     * filters and ads. It then sets the top card prompt, the button label and the activity title
     * for the matches or tournaments page.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        findViewById<ViewPager>(R.id.pagerTournament).currentItem = tab.position
        initFragment(tab.position)
        if (isCardTopHidden)
            findViewById<CardView>(R.id.cardTop).visibility = View.GONE
        else
            when (containerContentType) {
                ContentType.MATCHES, ContentType.TOURNAMENT -> {
                    if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 0) {
                        findViewById<TextView>(R.id.tvTopTitle).text =
                            getString(R.string.start_match_msg)
                        findViewById<TextView>(R.id.btnRegister).text =
                            getString(R.string.menu_start_a_match)
                        findViewById<CardView>(R.id.cardTop).visibility = View.VISIBLE
                        title = getString(R.string.all_matches)
                    } else if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 1) {
                        findViewById<CardView>(R.id.cardTop).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvTopTitle).text =
                            getString(R.string.tournament_host_mesg)
                        findViewById<TextView>(R.id.btnRegister).text =
                            getString(R.string.register)
                        title = getString(R.string.all_tournaments)

                    }
                }

                else -> findViewById<CardView>(R.id.cardTop).visibility = View.GONE
            }

        // Analytics failures are caught so that a logging error cannot interrupt tab switching;
        // the tab name is upper-cased with the default locale.
        try {
            FirebaseHelper.getInstance(this)
                .logEvent(
                    "explore_button_click",
                    "tabName",
                    tab.text.toString().uppercase(Locale.getDefault())
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wires the retry, contact and top-card buttons; each reads the pager position or user state
     * at the time of the click, not at wiring time.
     */
    private fun setupClickListeners() {
        findViewById<Button>(R.id.btnRetry).setOnClickListener {
            // Retry only swaps the panels back when the network is available; it does not reload
            // any list.
            if (Utils.isNetworkAvailable(this)) {
                findViewById<RelativeLayout>(R.id.mainLayoutForTab).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.layoutNoInternet).visibility =
                    View.GONE
            }
        }
        findViewById<com.norvirex.android.view.TextView>(R.id.btn_contact).setOnClickListener {
            // Guest users get a login prompt and the registration dialog is not shown.
            if (NorviRex.getApp().isGuestUser) {
                val message = getString(R.string.please_login_msg)
                showBottomWarningBar(this, message)
                return@setOnClickListener
            }

            // Only the dialog's action button opens tournament registration and logs the event;
            // clicks with any other id do nothing here.
            val onClickListener = View.OnClickListener { v ->
                if (v.id == com.norvirex.stpl.R.id.btnAction) {
                    val intent = Intent(this, TournamentRegistrationActivity::class.java)
                    startActivity(intent)
                    try {
                        FirebaseHelper.getInstance(this)
                            .logEvent("register_tournament")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Shows a confirmation dialog with register and cancel labels; onClickListener
            // receives its button clicks.
            Utils.showAlertNew(
                this,
                "2131890238",
                "2131890334",
                "",
                false,
                3,
                getString(R.string.register),
                getString(R.string.btn_cancel),
                onClickListener,
                true
            )

        }
        // The same button serves both pages: on page 0 it starts a match and logs the top-bar
        // source; on any other page it starts tournament registration.
        findViewById<com.norvirex.android.view.TextView>(R.id.btnRegister).setOnClickListener {
            if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 0) {
                startMatchFromMatchesTab()
                try {
                    FirebaseHelper.getInstance(this).logEvent(
                        "start_a_match",
                        "source",
                        "EXPLORE_TOP_BAR"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                registerTournament()
            }
        }
    }

    /**
     * Animates the top card over 400 ms from 8 dp margins and a 4 dp corner radius down to zero by
     * scaling with 1 - interpolatedTime; halfway through, the margins are 4 dp and the radius 2
     * dp.
     */
    fun hideViews() {
        val padding = Utils.convertDp2Pixels(this, 8)
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val ii = 1.0 - interpolatedTime
                // A fresh RelativeLayout.LayoutParams is assigned every frame, so during and after
                // the animation only width, height and these margins apply to the card.
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    (padding * ii).toInt(),
                    (padding * ii).toInt(),
                    (padding * ii).toInt(),
                    (padding * ii).toInt()
                )
                findViewById<CardView>(R.id.cardTop).layoutParams = params
                findViewById<CardView>(R.id.cardTop).radius =
                    (Utils.dp2px(resources, 4f) * ii).toFloat()
            }
        }
        a.duration = 400
        findViewById<CardView>(R.id.cardTop).startAnimation(a)
    }

    /**
     * Works like hideViews in the opposite direction: margins and radius grow from zero to 8 dp
     * and 4 dp over 400 ms, while the bottom margin stays 0 throughout.
     */
    fun showViews() {
        val padding = Utils.convertDp2Pixels(this, 8)

        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val i = interpolatedTime
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    (padding * i).toInt(), (padding * i).toInt(), (padding * i).toInt(), 0
                )
                findViewById<CardView>(R.id.cardTop).layoutParams = params
                findViewById<CardView>(R.id.cardTop).radius =
                    (Utils.dp2px(resources, 4f).toFloat() * i).toFloat()
            }
        }
        a.duration = 400
        findViewById<CardView>(R.id.cardTop).startAnimation(a)
    }

    /**
     * Replaces any overlay with the filter guide anchored to the given view, and does nothing for
     * a null view. Picking the guide language reopens the guide on filterView so it reloads in
     * that language, and tapping the target closes it.
     */
    private fun showFilterShowcase(view: View?) {
        if (view == null) return

        val listener = ShowcaseListener { viewId, clickedView ->
            if (viewId == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this)
                showcaseViewBuilder!!.hide()
                // Reopens on the current filterView, which is a different view than the original
                // argument if the menu has been inflated again since.
                showFilterShowcase(filterView)
            } else if (viewId == view.id) {
                showcaseViewBuilder!!.hide()
            }
        }
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        // The target uses addClickListenerOnView here, while the looking-for and match guides use
        // setHideOnTargetClick.
        showcaseViewBuilder!!.setShowcaseShape(0)
            .setTitle(Utils.getLocaleString(this, R.string.filter))
            .setDescription(Utils.getLocaleString(this, R.string.filter_help))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, listener)
            .addClickListenerOnView(view.id, listener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
        showcaseViewBuilder!!.show()
    }

    /**
     * Marks the guide as seen before the null check, so displayLookingFilterHelp will not try
     * again even when filterView was missing.
     */
    private fun showLookingFilterShowcase(view: View?) {

        PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            .putBoolean("pref_key_looking_filter_help", true)
        if (view == null) return

        val listener = ShowcaseListener { viewId, clickedView ->
            if (viewId == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this)
                hideShowCase()
                // Reopens on the same view so the guide text reloads in the newly chosen language.
                showLookingFilterShowcase(view)
            } else if (viewId == view.id) {
                hideShowCase()
            }
        }
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        // Uses shape 1 and a negative 4 dp margin, unlike the filter and search guides, which use
        // shape 0 and 4 dp.
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, R.string.filter))
            .setDescription(Utils.getLocaleString(this, R.string.match_filter_detail))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, listener)
            .setHideOnTargetClick(view.id, listener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this, -4))
        showcaseViewBuilder!!.show()
    }

    /**
     * Marks the match guide as seen before the null check, so displayMatchTournamentFilterHelp
     * shows it at most once even if no view was available.
     */
    private fun showMatchFilterShowcase(view: View?) {

        PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            .putBoolean("pref_key_match_filter_help", true)
        if (view == null) return

        val listener = ShowcaseListener { viewId, clickedView ->
            if (viewId == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this)
                hideShowCase()
                showMatchFilterShowcase(view)
            } else if (viewId == view.id) {
                hideShowCase()
            }
        }
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, R.string.filter))
            .setDescription(Utils.getLocaleString(this, R.string.match_filter_detail))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, listener)
            .setHideOnTargetClick(view.id, listener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this, -4))
        showcaseViewBuilder!!.show()
    }

    /**
     * Search guide anchored to the given view; changing the language reopens it on the same view,
     * and tapping the target closes it.
     */
    private fun showSearchShowcase(view: View?) {
        if (view == null) return

        val listener = ShowcaseListener { viewId, clickedView ->
            if (viewId == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this)
                showcaseViewBuilder!!.hide()
                showSearchShowcase(view)
            } else if (viewId == view.id) {
                showcaseViewBuilder!!.hide()
            }
        }
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!.setShowcaseShape(0)
            .setTitle(Utils.getLocaleString(this, R.string.search))
            .setDescription(Utils.getLocaleString(this, R.string.search_help))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, listener)
            .addClickListenerOnView(view.id, listener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
        showcaseViewBuilder!!.show()
    }

    /**
     * Shows the filter guide only once the menu has produced filterView; it neither checks nor
     * sets the seen preference.
     */
    fun highlightFilter() {
        val view = filterView ?: return
        showFilterShowcase(view)
    }

    companion object {

        /**
         * Request code for every filter screen launch; onActivityResult ignores results under any
         * other code.
         */
        val RC_FILTER = 501
    }

    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * Shows a banner only when ads are allowed for this user, the app ad settings exist and the
     * explore banner flag equals 1, with a null flag treated as 0. The ad event callbacks take no
     * action.
     */
    fun initExploreAd(adUnitId: String?) {
        if (!checkAllowToDisplayAds(this)) return
        if (NorviRex.getApp().appAdsSetting == null) return

        val admobTournament = NorviRex.getApp().appAdsSetting.admobBannerExplore ?: 0
        if (admobTournament == 1) {
            // A new manager is created on every call, bound to the remove-ads view and the explore
            // placement key.
            adsManager = AdsManager(this, findViewById(R.id.tvRemoveAds), "REMOVE_ADS_EXPLORE")
            adsManager?.showBannerAds(
                this,
                findViewById(R.id.lnrAdView),
                findViewById(R.id.lnrAdHolder),
                findViewById(R.id.bannerView),
                adUnitId,
                object : IAdEventListener {
                    override fun onAdLoaded(adView: View?, feedback: String) {

                    }

                    override fun onAdFailed(code: Int, feedback: String) {

                    }

                    override fun onWrongAppId(feedback: String) {

                    }

                    override fun onNoInternet(feedback: String) {

                    }
                }
            )
        }
    }

    /**
     * Sets up the toolbar and reads the launch intent, then adds pages to the adapter according to
     * the content type before attaching it to the pager, and finally calls setData.
     */
    private fun initViews() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.elevation = 0f
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent != null) {
            // The deep-link flag is read only when the extra is present; a missing extra leaves it
            // false.
            if (intent.hasExtra("EXTRA_DEEPLINK_FEED_ID")) {
                isDeeplinkFeed = intent.extras?.getBoolean("EXTRA_DEEPLINK_FEED_ID") ?: false
            }
        }

        findViewById<TabLayout>(R.id.tabLayoutTournament).tabGravity = TabLayout.GRAVITY_FILL
        findViewById<TabLayout>(R.id.tabLayoutTournament).tabMode = TabLayout.MODE_SCROLLABLE
        findViewById<TabLayout>(R.id.tabLayoutTournament).addOnTabSelectedListener(this)
        tournamentListPager =
            CommonPagerAdapter(
                supportFragmentManager,
                findViewById<TabLayout>(R.id.tabLayoutTournament).tabCount
            )
        // The launch intent has to carry a ContentType under "Content Type"; the cast requires it.
        containerContentType = intent.extras?.get("Content Type") as ContentType

        when (containerContentType) {
            ContentType.LOOKING -> {
                title = getString(R.string.looking)
                // The looking-for screen has a single page, so the tab strip is hidden.
                findViewById<TabLayout>(R.id.tabLayoutTournament).visibility = View.GONE
                tournamentListPager?.addFragment(
                    LookingForFragmentKt(),
                    getString(R.string.looking).uppercase(Locale.getDefault())
                )

            }

            ContentType.MATCHES, ContentType.TOURNAMENT -> {
                tournamentListPager?.addFragment(
                    MatchesLiveFragment(),
                    getString(R.string.tab_title_matches).uppercase(Locale.getDefault())
                )
                // The tournaments fragment receives position 1 in its arguments, matching its
                // index in the pager.
                val bundle = Bundle()
                bundle.putInt("position", 1)
                tournamentListPager?.addFragmentWithBundle(
                    TournamentFragment(),
                    bundle,
                    getString(R.string.title_tournament).uppercase(Locale.getDefault())
                )
            }
        }
        findViewById<TabLayout>(R.id.tabLayoutTournament).setupWithViewPager(findViewById(R.id.pagerTournament))
        // The offscreen limit equals the page count, so every page stays alive and the cached
        // fragment references stay attached.
        findViewById<ViewPager>(R.id.pagerTournament).offscreenPageLimit =
            (tournamentListPager?.count ?: 0)
        findViewById<ViewPager>(R.id.pagerTournament).adapter = tournamentListPager
        // Keeps the tab strip in step when the user swipes the pager.
        findViewById<ViewPager>(R.id.pagerTournament).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById<TabLayout>(R.id.tabLayoutTournament)
            )
        )
        setData()
    }

    /**
     * Selects the start tab, applies the default filters and initialises the visible fragment.
     */
    fun setData() {
        // The start page is set first so that the delayed initFragment reads the intended
        // position.
        findViewById<ViewPager>(R.id.pagerTournament).currentItem =
            getPagerCurrentPosition()
        // An intent flag can preset the open-tournament filter before the defaults are loaded.
        if (intent.hasExtra("extra_is_show_open_tournament") && intent.extras!!.getBoolean(
                "extra_is_show_open_tournament"
            )
        )
            applyOpenTournamentFilter()

        // The default city must be loaded before the ensure calls so the first FilterValues
        // include it; the ensure calls only fill values that are still null.
        loadDefaultCity()
        ensureTournamentFilterValue()
        ensureMatchFilterValue()
        ensureLookingFilterValue()

        // The 500 ms delay gives the pager time to attach its fragments; initFragment skips any
        // fragment whose activity is still null, so nothing is set up if they are not ready by
        // then.
        Handler().postDelayed({
            initFragment(findViewById<ViewPager>(R.id.pagerTournament).currentItem)
            displayFilterHelp()
        }, 500)
    }

    /**
     * Resets the tournament count and sets status "2" plus the first category from the resource
     * array, giving a count of 2. loadDefaultCity runs right after this in setData and adds one
     * for the city, so the badge ends at 3.
     */
    private fun applyOpenTournamentFilter() {
        filterCount = 0
        tournamentStatusIds = "2"
        tournamentCategories = resources.getStringArray(R.array.tournament_category)[0]
        // one for the status, one for the category
        filterCount += 2
        if (filterCount > 0) updateFilterCount(filterCount) else updateFilterCount(0)
        invalidateOptionsMenu()
    }

    /**
     * Delegates to applyLookingPost with the pop-up's selection.
     */
    fun showLookingRelavant(response: LookingPostAddPopUp) {
        applyLookingPost(response)
    }

    /**
     * Guest users get a login prompt; anyone else has the event logged and is taken to tournament
     * onboarding with a slide animation.
     */
    fun registerTournament() {
        if (NorviRex.getApp().isGuestUser) {
            val message = getString(R.string.please_login_msg)
            showBottomWarningBar(this, message)
            return
        }
        try {
            FirebaseHelper.getInstance(this).logEvent("register_tournament")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val intent = Intent(this, TournamentOnboardingActivityKt::class.java)
        startActivity(intent)
        Utils.activityChangeAnimationSlide(this, true)
    }

    /**
     * Shown once: skipped when pref_filter_help is set. Otherwise it expands the app bar and after
     * 700 ms shows the guide and records it as seen, even if filterView was still null at that
     * moment.
     */
    fun displayFilterHelp() {
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                .getBoolean("pref_filter_help", false)
        ) return

        try {
            findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true, true)
            Handler().postDelayed({
                showFilterShowcase(filterView)
                PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("pref_filter_help", true)
            }, 700)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses a short 100 ms delay; the seen flag is written inside showLookingFilterShowcase rather
     * than here.
     */
    fun displayLookingFilterHelp() {
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                .getBoolean("pref_key_looking_filter_help", false)
        ) return

        try {
            Handler().postDelayed({
                showLookingFilterShowcase(filterView)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as the looking-for guide, keyed on the match filter preference.
     */
    fun displayMatchTournamentFilterHelp() {
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                .getBoolean("pref_key_match_filter_help", false)
        ) return

        try {
            Handler().postDelayed({
                showMatchFilterShowcase(filterView)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Expands the app bar, then after 700 ms shows the search guide and records it as seen.
     */
    fun displaySearchHelp() {
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                .getBoolean("pref_key_search_help", false)
        ) return

        try {
            findViewById<AppBarLayout>(R.id.app_bar_layout)!!.setExpanded(true, true)
            Handler().postDelayed({
                // Looks up the search action inside the toolbar; when it is not found the guide is
                // skipped but still marked as seen.
                showSearchShowcase(findViewById<Toolbar>(R.id.toolbar)!!.findViewById<View>(R.id.action_search))
                PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("pref_key_search_help", true)
            }, 700)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets up the fragment at a page once it is attached: caches it, passes in the current
     * filters, then toggles the ad banner and the pager's bottom padding. The options menu is
     * invalidated on every call so the badge matches the page.
     */
    fun initFragment(position: Int) {
        val fragment = tournamentListPager?.getFragment(position)
        if (fragment != null && fragment.activity != null) {
            when (containerContentType) {
                ContentType.LOOKING -> {
                    // Filters are pushed only on the first visit; later changes reach the fragment
                    // through onActivityResult or applyLookingPost.
                    if (lookingForFragmentKt == null) {
                        lookingForFragmentKt = fragment as LookingForFragmentKt
                        lookingForFragmentKt?.setData(
                            lookingCityIds,
                            lookingTypeId,
                            lookingBallTypes,
                            false,
                            false
                        )
                    }
                    // The looking-for screen never shows the banner, and its pager padding is
                    // reset to zero.
                    findViewById<LinearLayout>(R.id.lnrAdView).visibility = View.GONE
                    findViewById<ViewPager>(R.id.pagerTournament).setPadding(0, 0, 0, 0)
                    refreshLookingFilter()
                }

                ContentType.MATCHES, ContentType.TOURNAMENT -> {
                    if (position == 0) {
                        if (matchesLiveFragment == null) {
                            matchesLiveFragment = fragment as MatchesLiveFragment
                            matchesLiveFragment?.setData(
                                matchCityIds,
                                matchBallTypes,
                                matchFormats,
                                true
                            )
                            matchesLiveFragment?.setSpannedTextForFilter(getMatchFilterSummary())
                        }
                        // Runs on every visit, not only the first.
                        matchesLiveFragment?.displayFilterHelp()
                        // isLod records whether a banner was set up, so the ad area can be hidden
                        // when none was.
                        var isLod = false
                        if (checkAllowToDisplayAds(this) && NorviRex.getApp().appAdsSetting != null) {
                            val admob = NorviRex.getApp().appAdsSetting.admobBannerExplore ?: 0
                            if (admob == 1) {
                                isLod = true
                                initExploreAd(getString(R.string.admob_banner_explore))
                                // While a banner is set up, the pager gets 65 dp of bottom
                                // padding.
                                findViewById<ViewPager>(R.id.pagerTournament)!!.setPadding(
                                    0,
                                    0,
                                    0,
                                    Utils.convertDp2Pixels(this, 65)
                                )
                            }
                        }
                        if (!isLod) findViewById<LinearLayout>(R.id.lnrAdView).visibility = View.GONE

                    } else if (position == 1) {
                        // Same caching and first-visit filter push as page 0, using the tournament
                        // fields.
                        if (allTournaments == null) {
                            allTournaments = fragment as TournamentFragment
                            allTournaments?.setFilterData(
                                tournamentCityIds,
                                tournamentBallTypes,
                                tournamentStatusIds,
                                tournamentCategories,
                                tournamentMatchFormats
                            )
                            allTournaments?.setSpannedTextForFilter(getTournamentFilterSummary())

                        }
                        // Runs on every visit to the tournaments page.
                        allTournaments?.displayFilterHelp()
                        var isLod = false
                        if (checkAllowToDisplayAds(this) && NorviRex.getApp().appAdsSetting != null) {
                            val admob = NorviRex.getApp().appAdsSetting.admobBannerExplore ?: 0
                            if (admob == 1) {
                                isLod = true
                                initExploreAd(getString(R.string.admob_banner_explore))
                                findViewById<ViewPager>(R.id.pagerTournament)!!.setPadding(
                                    0,
                                    0,
                                    0,
                                    Utils.convertDp2Pixels(this, 65)
                                )
                            }
                        }
                        if (!isLod) findViewById<LinearLayout>(R.id.lnrAdView).visibility = View.GONE

                    }
                }
            }
        }
        // Rebuilds the menu so the badge shows the count for the page that was just set up.
        invalidateOptionsMenu()

    }

    /**
     * Builds the FilterValue from the current fields only when none exists, so a FilterValue
     * returned by the filter screen is never overwritten here.
     */
    private fun ensureTournamentFilterValue() {
        if (filterValueTournament == null) {
            filterValueTournament = FilterValue().apply {
                cityIds = tournamentCityIds
                tournamentCategories = this@ExploreHomeActivityKt.tournamentCategories
                statusIds = tournamentStatusIds
                ballTypes = tournamentBallTypes
                matchFormats = tournamentMatchFormats
            }
        }
    }

    /**
     * Builds the matches FilterValue, including the default status "1", only when none exists yet.
     */
    private fun ensureMatchFilterValue() {
        if (filterValueMatch == null) {
            filterValueMatch = FilterValue().apply {
                cityIds = matchCityIds
                matchFormats = this@ExploreHomeActivityKt.matchFormats
                statusIds = matchStatusIds
                ballTypes = matchBallTypes
            }
        }
    }

    /**
     * Builds the looking FilterValue from the city, type and ball fields only when none exists
     * yet.
     */
    private fun ensureLookingFilterValue() {
        if (filterValueLooking == null) {
            filterValueLooking = FilterValue().apply {
                cityIds = lookingCityIds
                lookingTypeId = this@ExploreHomeActivityKt.lookingTypeId
                ballTypes = lookingBallTypes
            }
        }
    }

    /**
     * Launches the same shared filter screen, which picks the LOOKING_FOR type from the content
     * type.
     */
    private fun openLookingFilter() {
        onFilterActivity()
    }

    /**
     * Applies a type chosen outside the filter screen: it sets the type id (null when value is
     * null), adds one to the looking count, refreshes the header and badge, then reloads the
     * fragment. Two calls add two to the count.
     */
    fun applyLookingPost(value: LookingPostAddPopUp?) {
        lookingTypeId = value?.typeId
        lookingForFilterCount++
        refreshLookingFilter()
        // Fetches the fragment from the current page when initFragment has not cached it yet.
        if (lookingForFragmentKt == null) {
            lookingForFragmentKt =
                tournamentListPager?.getFragment(findViewById<ViewPager>(R.id.pagerTournament).currentItem) as LookingForFragmentKt?
            lookingForFragmentKt?.setData(
                lookingCityIds,
                lookingTypeId,
                lookingBallTypes,
                true,
                true
            )
        } else {
            lookingForFragmentKt?.setData(
                lookingCityIds,
                lookingTypeId,
                lookingBallTypes,
                true,
                true
            )
        }
    }

    /**
     * Copies the returned FilterValue back into the looking fields; filterValueLooking must be
     * non-null, which holds when the filter screen returned one.
     */
    private fun loadLookingFilterFields() {
        filterValueLooking!!.apply {
            lookingCityIds = cityIds
            this@ExploreHomeActivityKt.lookingTypeId = lookingTypeId
            lookingBallTypes = ballTypes
        }
    }

    /**
     * The header text is rebuilt only on page 0, the only page in the looking layout, and the cast
     * expects that page to hold the looking-for fragment; the badge is updated either way.
     */
    private fun refreshLookingFilter() {
        if (findViewById<ViewPager>(R.id.pagerTournament).currentItem == 0) {
            updateLookingHeader()
            (tournamentListPager?.getFragment(findViewById<ViewPager>(R.id.pagerTournament).currentItem) as LookingForFragmentKt)
                .setSpannedTextForFilter(headerTitle, headerTitleCity)
        }
        updateFilterCount(lookingForFilterCount)
    }

    /**
     * Clears every looking filter, including the city loadDefaultCity set, and rebuilds an empty
     * FilterValue. The count is zeroed before refreshLookingFilter runs, so updateLookingHeader
     * reads no fields even though they are cleared later.
     */
    fun resetFilter() {
        lookingForFilterCount = 0
        refreshLookingFilter()
        lookingCityIds = null
        lookingTypeId = null
        lookingBallTypes = null
        filterValueLooking = null
        ensureLookingFilterValue()
        lookingForFragmentKt?.setData(
            lookingCityIds,
            lookingTypeId,
            lookingBallTypes,
            true,
            false
        )
    }

    /**
     * [updateLookingHeader] set the text for header to update UI for header of LookingFor.
     */
    private fun updateLookingHeader() {
        // With no filters the header uses the generic today-posts text and the location
        // placeholder; otherwise it uses the chosen type name, or the generic text when no type is
        // set, together with the city summary.
        if (lookingForFilterCount == 0) {
            headerTitle = getString(R.string.today_post_in, "")
            headerTitleCity = getString(R.string.location_in_square)
        } else {
            headerTitle = if (!Utils.isEmptyString(filterValueLooking?.lookingTypeId)) {
                // Requires filterValueLooking to carry a type name whenever it has a type id.
                filterValueLooking?.lookingTypeName!!
            } else {
                getString(R.string.today_post_in, "")
            }
            headerTitleCity = getSelectedCityName()
        }
    }

    /**
     * With lookingCityIds "12,40" and a count of 2 the result is the name of city 12 plus " + 1
     * more"; with a count of 1 it is the name alone.
     */
    private fun getSelectedCityName(): String {
        val values = lookingCityIds?.split(",")
        var selectedCity = ""
        if (values != null && values.isNotEmpty()) {
            // Parses only the first id as an Int; a non-numeric entry throws
            // NumberFormatException.
            val cityId = values[0].toInt()
            selectedCity = NorviRex.getApp().database.getCityFromId(cityId)
        }
        Logger.d("selectedCity $selectedCity")

        return if (selectedCity.isNullOrBlank()) "${getString(R.string.location_in_square)} + $lookingForFilterCount more" else "$selectedCity${if (lookingForFilterCount > 1) " + ${(lookingForFilterCount - 1)} more" else ""}"
    }

    /**
     * Posts to the UI thread so callers off that thread can use it. A count of 0 hides the badge
     * and any other value is shown as text; nothing happens before the menu sets txtViewCount.
     */
    fun updateFilterCount(count: Int) {

        if (txtViewCount != null) {
            runOnUiThread {
                if (count == 0) {
                    txtViewCount?.visibility = View.GONE
                } else {
                    txtViewCount?.visibility = View.VISIBLE
                    txtViewCount?.text = count.toString()
                }
            }
        }
    }

    //    for getting city if not selected
    private fun loadDefaultCity() {
        // The current user's city takes precedence, with the saved pref_city_id as the fallback;
        // it counts as one tournament filter and sets the looking count to exactly 1.
        val city =
            NorviRex.getApp().currentUser?.cityId ?: PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                .getInteger("pref_city_id")
        cityId = city
        tournamentCityIds = cityId.toString()
        // Incremented rather than set, so a count that applyOpenTournamentFilter stored just
        // before is kept.
        filterCount++

        //set default city id while open on selectlooking for fragment
        lookingCityIds = cityId.toString()
        lookingForFilterCount = 1
    }

    /**
     * Stores the filter screen's FilterValue and count for the list picked by content type and
     * page, copies them into the string fields, then updates the badge and rebuilds the menu.
     */
    private fun applyFilterResult(data: Intent, currentFragment: Int) {
        when (containerContentType) {
            ContentType.LOOKING -> {
                lookingForFilterCount = 0
                filterValueLooking = data.getParcelableExtra("extra_filter_value")
                // The count comes from extra_filter_count; Bundle.getInt returns 0 when the key is
                // absent.
                lookingForFilterCount = data.extras!!.getInt("extra_filter_count")
                loadLookingFilterFields()

                refreshLookingFilter()
            }

            ContentType.MATCHES, ContentType.TOURNAMENT -> {
                if (currentFragment == 0) {
                    liveFilterCount = 0
                    filterValueMatch = data.getParcelableExtra("extra_filter_value")
                    liveFilterCount = data.extras!!.getInt("extra_filter_count")
                    loadMatchFilterFields()
                    //set match tab status ids only one value with default 1
                    if (Utils.isEmptyString(matchStatusIds)) matchStatusIds = "1"
                    else if (matchStatusIds!!.contains(","))
                        // Keeps the first status of a list, so "1,2" becomes "1".
                        matchStatusIds = matchStatusIds!!.split(",").firstOrNull()
                    if (liveFilterCount > 0) updateFilterCount(liveFilterCount) else updateFilterCount(
                        0
                    )
                } else if (currentFragment == 1) {
                    filterCount = 0
                    filterValueTournament = data.getParcelableExtra("extra_filter_value")
                    filterCount = data.extras!!.getInt("extra_filter_count")
                    loadTournamentFilterFields()
                    if (filterCount > 0) updateFilterCount(filterCount) else updateFilterCount(0)
                }
            }

        }
        invalidateOptionsMenu()
    }

    /**
     * Copies the returned tournament FilterValue into the tournament fields; filterValueTournament
     * must be non-null.
     */
    private fun loadTournamentFilterFields() {
        filterValueTournament!!.apply {
            tournamentCityIds = cityIds
            tournamentBallTypes = ballTypes
            tournamentStatusIds = statusIds
            this@ExploreHomeActivityKt.tournamentCategories = tournamentCategories
            tournamentMatchFormats = this@apply.matchFormats
        }

    }

    /**
     * Copies the returned matches FilterValue into the match fields, before applyFilterResult
     * narrows the status to one value.
     */
    private fun loadMatchFilterFields() {
        filterValueMatch!!.apply {
            matchCityIds = cityIds
            matchBallTypes = ballTypes
            matchStatusIds = statusIds
            this@ExploreHomeActivityKt.matchFormats = matchFormats
        }
    }

    /**
     * Guest users get a login prompt; anyone else goes on to the scorer tournament lookup.
     */
    fun startMatchFromMatchesTab() {
        if (NorviRex.getApp().isGuestUser) {
            val message = getString(R.string.please_login_msg)
            showBottomWarningBar(this, message)
            return
        }

        fetchScorerTournaments()
    }

    /**
     * Shows a progress dialog and asks the server for tournaments the user scores. On error it
     * opens the plain start-match screen; with one or more tournaments it opens the selection
     * screen with the list, and with none the plain screen.
     */
    private fun fetchScorerTournaments() {

        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get-tournaments-by-scorer",
            NorviRex.apiClient.getTournamentByScorer(
                Utils.udid(this),
                NorviRex.getApp().accessToken
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    // The dialog is hidden before any branch, so it closes on errors too.
                    Utils.hideProgress(progressDialog)
                    if (error != null) {
                        Logger.d("err $error")

                        val intent = Intent(this@ExploreHomeActivityKt, StartMatchActivityNew::class.java)
                        startActivity(intent)
                        Utils.activityChangeAnimationSlide(this@ExploreHomeActivityKt, true)
                        return
                    }

                    try {

                        // The response data is converted to a string and parsed as a JSON array,
                        // with each element building one TournamentModel.
                        val data = response!!.data.toString()
                        val tournamentList = ArrayList<TournamentModel>()
                        val jsonArray = JSONArray(data)
                        val limit = jsonArray.length()
                        for (i in 0 until limit) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            tournamentList.add(TournamentModel(jsonObject))

                        }

                        if (tournamentList.size > 0) {
                            val intent = Intent(this@ExploreHomeActivityKt, StartMatchSelectionActivity::class.java)
                            intent.putParcelableArrayListExtra("tournaments", tournamentList)
                            startActivity(intent)
                            Utils.activityChangeAnimationSlide(this@ExploreHomeActivityKt, true)
                        } else {
                            val intent = Intent(this@ExploreHomeActivityKt, StartMatchActivityNew::class.java)
                            startActivity(intent)
                            Utils.activityChangeAnimationSlide(this@ExploreHomeActivityKt, true)
                        }

                    } catch (e: JSONException) {
                        // A parse failure is only logged, so no screen opens in that case.
                        e.printStackTrace()
                    }
                }
            }


        )
    }

    /**
     * Follows the getSelectedCityName format: with a count of 3 and a city name found it returns
     * the name plus " + 2 more"; a count of 0 returns only the placeholder.
     */
    private fun getMatchFilterSummary(): String {
        if (liveFilterCount == 0) {
            return "${getString(R.string.location_in_square)}"
        }

        val values = matchCityIds?.split(",")
        var selectedCity = ""
        if (values != null && values.isNotEmpty()) {
            val cityId = values[0].toInt()
            selectedCity = NorviRex.getApp().database.getCityFromId(cityId)
        }

        return if (selectedCity.isNullOrBlank()) "${getString(R.string.location_in_square)} + $liveFilterCount more" else "$selectedCity${if (liveFilterCount > 1) " + ${(liveFilterCount - 1)} more" else ""}"
    }

    /**
     * The same format driven by filterCount and the first tournament city id; a count of 0 returns
     * only the placeholder.
     */
    private fun getTournamentFilterSummary(): String {
        if (filterCount == 0) {
            return "${getString(R.string.location_in_square)}"
        }

        val values = tournamentCityIds?.split(",")
        var selectedCity = ""
        if (values != null && values.isNotEmpty()) {
            val cityId = values[0].toInt()
            selectedCity = NorviRex.getApp().database.getCityFromId(cityId)
        }

        return if (selectedCity.isNullOrBlank()) "${getString(R.string.location_in_square)} + $filterCount more" else "$selectedCity${if (filterCount > 1) " + ${(filterCount - 1)} more" else ""}"
    }

    /**
     * Moves to the last pager page, sets status "2" with a count of 1 and leaves the other
     * tournament fields unchanged, then pushes the tournament filters into that page's fragment,
     * which the cast expects to be a TournamentFragment.
     */
    fun setUpcomingTournament() {
        setCurrentPosition(3)

        filterCount = 0
        tournamentStatusIds = "2"
        filterCount++
        if (filterCount > 0) updateFilterCount(filterCount) else updateFilterCount(0)
        invalidateOptionsMenu()

        val fragment = tournamentListPager?.getFragment(findViewById<ViewPager>(R.id.pagerTournament).currentItem)
        if (fragment == null || fragment.activity == null) return
        (fragment as TournamentFragment).setFilterData(
            tournamentCityIds,
            tournamentBallTypes,
            tournamentStatusIds,
            tournamentCategories,
            tournamentMatchFormats
        )
    }

    /**
     * Shows the same search guide as displaySearchHelp, but at once and without reading or writing
     * the seen preference; it returns when the toolbar has no search view.
     */
    fun showSearchHelp() {
        val view = findViewById<Toolbar>(R.id.toolbar)!!.findViewById<View>(R.id.action_search) ?: return
        val listener = ShowcaseListener { viewId, clickedView ->
            if (viewId == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this)
                showcaseViewBuilder?.hide()
                showSearchShowcase(view)
            } else if (viewId == view.id) {
                showcaseViewBuilder?.hide()
            }
        }
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!.setShowcaseShape(0)
            .setTitle(Utils.getLocaleString(this, R.string.search))
            .setDescription(Utils.getLocaleString(this, R.string.search_help))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, listener)
            .addClickListenerOnView(view.id, listener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
        showcaseViewBuilder!!.show()
    }

}
