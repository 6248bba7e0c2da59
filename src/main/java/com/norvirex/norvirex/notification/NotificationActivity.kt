/*
 * Shows a notification list inside a ViewPager, plus a card that nudges the user to turn on system
 * notifications. onCreate builds the tabs when a network is available; otherwise it shows a
 * no-internet layout whose retry runs setupTabs again. Tab selection and a delayed restore both go
 * through initFragment, which looks up each page's fragment once and loads it with a filter.
 * Tapping "not now" stores a timestamp that keeps the card hidden for 15 days. A showcase overlay
 * can point at the settings toolbar item.
 */
package com.norvirex.norvirex.notification

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.NotificationManagerCompat
import androidx.viewpager.widget.ViewPager
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.tabs.TabLayout

class NotificationActivity : MultiLingualBaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Holds the overlay currently on screen, so hideShowCase can dismiss it before showShowcase
     * builds a new one.
     */
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * Set by showSettingHelp; onShowcaseEvent compares an event's type with this view's id to
     * decide when to close the overlay.
     */
    var itemSetting: View? = null

    private  fun setupButtons() {
        findViewById<Button>(R.id.btnNotNow).setOnClickListener { onNotNowClick(it) }
        findViewById<Button>(R.id.btnTurnOnNotification).setOnClickListener {onTurnOnClick(it) }
    }

    /**
     * Hides the card and saves the current time, which setupTabs later compares against a 15-day
     * window. An analytics failure is caught so the click still completes.
     */
    fun onNotNowClick(view: View) {
        findViewById<CardView>(R.id.cardNotificationNudge).visibility = View.GONE
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            .putLong("key_last_notification_nudge_time", System.currentTimeMillis())
        try {
            FirebaseHelper.getInstance(this).logEvent("not_now_notification")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The card stays visible here; onActivityResult hides it only for request code 2 once
     * notifications are enabled.
     */
    fun onTurnOnClick(view: View) {
        Utils.startNotiSettingsScreen(this)
        try {
            FirebaseHelper.getInstance(this).logEvent("turn_on_notification")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showSettingHelp() {
        itemSetting = findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.action_settings)
        showShowcase(itemSetting)
    }

    /**
     * The lookup runs 200 ms later on this thread's looper; if the menu item view is still
     * missing, showShowcase returns without showing anything.
     */
    fun displaySettingHelp() {
        try {
            Handler().postDelayed({
                showSettingHelp()
            }, 200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Built in setupTabs; restoreSelectedTab and initFragment read its count and fragments.
     */
    internal var adapter: CommonPagerAdapter? = null
    /**
     * Page requested through the "position" extra; defaults to 0.
     */
    internal var position = 0
    /**
     * Cached fragment for page 0, loaded with "ALL".
     */
    var challengesForYou: NotificationFragmentKt? = null
    /**
     * Cached fragment for page 1, loaded with "MATCH".
     */
    var yourChallenges: NotificationFragmentKt? = null

    private fun setupTabs() {
        // The adapter is sized with the tab count the TabLayout has at this moment.
        adapter = CommonPagerAdapter(supportFragmentManager, findViewById<TabLayout>(R.id.tabLayout).tabCount)
        findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
        adapter?.addFragment(NotificationFragmentKt(), getString(R.string.general))
        if ("1".equals("0", true)) {
            adapter?.addFragment(NotificationFragmentKt(), getString(R.string.tab_title_matches))
        }
        findViewById<TabLayout>(R.id.tabLayout).visibility = if ("1".equals("0", true)) View.VISIBLE else View.GONE
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabLayout)))
        findViewById<ViewPager>(R.id.pager).adapter = adapter
        // Setting the limit to the page count keeps every page's fragment attached, so the cached
        // fragment fields keep pointing at live pages.
        findViewById<ViewPager>(R.id.pager).offscreenPageLimit = adapter!!.count
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.pager))
        if (intent.hasExtra("position")) {
            position = intent.extras?.getInt("position") ?: 0
        }
        // Restoring 500 ms later gives the pager time to attach its fragments before initFragment
        // checks isAdded.
        Handler().postDelayed({
            restoreSelectedTab()
        }, 500)

        val pref = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        val lastNudgeTime = pref.getLong("key_last_notification_nudge_time", 0)
        // 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms, which still fits in an Int before it is
        // added to the Long. With the default 0 (never dismissed), the card shows whenever
        // notifications are off.
        val isSystemEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()

        // Show the nudge again at most once every 15 days
        if (!isSystemEnabled && System.currentTimeMillis() > lastNudgeTime + 15 * 24 * 60 * 60 * 1000) {
            findViewById<CardView>(R.id.cardNotificationNudge).visibility = View.VISIBLE
        }
    }

    /**
     * Out-of-range positions fall back to 0; for example, position 3 with one page selects page 0.
     */
    internal fun restoreSelectedTab() {
        invalidateOptionsMenu()
        initFragment(if (position < adapter?.count ?: 0) position else 0)
        findViewById<ViewPager>(R.id.pager).setCurrentItem(if (position < adapter?.count ?: 0) position else 0)
    }

    /**
     * Rebuilds the adapter and tabs from scratch after a connection retry.
     */
    fun onRetryClick(view: View?) {
        setupTabs()
    }

    /**
     * A tap on the language label reapplies the guide language and rebuilds the overlay on the
     * same view. A tap on the settings item just closes it.
     */
    fun onShowcaseEvent(
        view: View?,
        type: Int,
        dismissReason: View?
    ) {
        if (type == R.id.tvShowCaseLanguage) {
            Utils.setAppGuideLanguage(this)
            hideShowCase()
            showShowcase(view)

        } else if (itemSetting != null && type == itemSetting?.id) {
            hideShowCase()
        }
    }

    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * The lookup runs only while the cached field is null, and initControls runs only if the
     * fragment is attached. Positions other than 0 and 1 do nothing.
     */
    fun initFragment(position: Int) {
        when (position) {
            0 -> {
                if (challengesForYou == null) {
                    challengesForYou = adapter!!.getFragment(position) as NotificationFragmentKt?
                    if (challengesForYou != null && challengesForYou?.isAdded!!) {
                        challengesForYou?.initControls("ALL")
                    }
                }
            }
            1 -> {
                if (yourChallenges == null) {
                    yourChallenges = adapter!!.getFragment(position) as NotificationFragmentKt?
                    if (yourChallenges != null && yourChallenges?.isAdded!!) {
                        yourChallenges?.initControls("MATCH")
                    }
                }
            }
        }
    }

    /**
     * Both the target tap and the language label tap send the original view into onShowcaseEvent,
     * so the overlay can be rebuilt on it.
     */
    fun showShowcase(view: View?) {

         if (view == null) return
        hideShowCase()
        val listener = ShowcaseListener { showcase, dismissReason ->
            onShowcaseEvent(view, showcase, dismissReason)
        }
        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder?.setShowcaseShape(0)
            ?.setTitle(Utils.getLocaleString(this, R.string.notification_settings_help_title))
            ?.setDescription(Utils.getLocaleString(this, R.string.notification_settings_help))
            ?.setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            ?.setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            ?.setHideOnTargetClick(view.id, listener)
            ?.addClickListenerOnView(R.id.tvShowCaseLanguage, listener)

        showcaseViewBuilder?.show()

    }

    /**
     * Compared in onActivityResult to recognise a return from the settings screen.
     */
    private val settingsRequestCode = 2

    /**
     * Only a return with notifications now enabled hides the nudge; a return with them still off
     * leaves the card as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == settingsRequestCode) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                findViewById<CardView>(R.id.cardNotificationNudge).visibility = View.GONE
            }
        }
    }


    /**
     * setupButtons runs on both branches, so the nudge buttons are wired even when the offline
     * layout is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_selection)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE

        title = getString(R.string.title_notification_activity)
        if (Utils.isNetworkAvailable(this)) {
            setupTabs()
        } else {
            findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
            loadNoInternetConnectionView(R.id.layoutNoInternet,R.id.mainLayoutForTab){
                onRetryClick(it)
            }
        }
        setupButtons()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    /**
     * Settings visibility uses the same string comparison that gates the second tab; refresh is
     * always hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_squd_refresh, menu)
        menu.findItem(R.id.action_settings).isVisible = "1".equals("0", true)
        menu.findItem(R.id.action_refresh).isVisible = false
        return true
    }

    /**
     * Home closes with the bottom transition, and settings opens the categories screen with a
     * slide. Both then fall through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> Utils.finishActivityBottom(this)
            R.id.action_settings -> {
                startActivity(Intent(this, NotificationCategoriesActivityKt::class.java))
                Utils.activityChangeAnimationSlide(this, true)
            }else -> return super.onOptionsItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Keeps the pager in step with the tab, loads that page's fragment if it isn't cached yet, and
     * rebuilds the menu. The !! throws on a null tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        findViewById<ViewPager>(R.id.pager).currentItem = tab!!.position
        initFragment(tab.position)
        invalidateOptionsMenu()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    companion object
}
