/*
 * Hosts a tabbed pager of TournamentOfficialsFragmentKt pages, one per official type, built from
 * intent extras. In browse mode it shows umpire, commentator and live streamer tabs. In select
 * mode it shows only the page for the requested type, hides the tab strip and titles the screen
 * for that type. onCreate must read the extras before setupTabs, because the set of pages depends
 * on them.
 */
package com.norvirex.norvirex.tournament

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_team_selection.*

class TournamentOfficialsActivityKt : MultiLingualBaseActivity(), TabLayout.OnTabSelectedListener {
    internal var adapter: CommonPagerAdapter? = null
    internal var tabCount = 0
    internal var tournamentId = 0
    internal var isSelectOfficial = false
    val UMPIRE = 1
    val SCORER = 2
    val COMMENTATOR = 3
    val LIVE_STREAMER = 7
    // Stays -1 unless "official_type" is supplied; it is only compared in select mode.
    internal var selectionOfficialType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_selection)
        setSupportActionBar(toolbar)
        supportActionBar!!.elevation = 0F
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_activity_add_tournament_officials)
        readIntentExtras()
        setupTabs()
    }

    private fun readIntentExtras() {
        if (intent.hasExtra("tournament_id")) {
            tournamentId = intent.getIntExtra("tournament_id", 0)
        }

        if (intent.hasExtra("extra_select_tournament")) {
            isSelectOfficial = intent.getBooleanExtra("extra_select_tournament", false)
        }

        if (intent.hasExtra("official_type")) {
            selectionOfficialType = intent.getIntExtra("official_type", -1)
        }
    }

    private fun setupTabs() {
        layoutNoInternet.visibility = View.GONE
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.tabMode = TabLayout.MODE_FIXED
        val adapter = CommonPagerAdapter(supportFragmentManager, tabLayout.tabCount)
        this.adapter = adapter

        // add fragment as per selection
        if (!isSelectOfficial || (isSelectOfficial && selectionOfficialType == UMPIRE)) {
            adapter.addFragment(TournamentOfficialsFragmentKt.newInstance(UMPIRE), getString(R.string.umpire))
        }

        if (isSelectOfficial && selectionOfficialType == SCORER) {
            adapter.addFragment(TournamentOfficialsFragmentKt.newInstance(SCORER), getString(R.string.select_scorer))
        }

        if (!isSelectOfficial || (isSelectOfficial && selectionOfficialType == COMMENTATOR)) {
            adapter.addFragment(TournamentOfficialsFragmentKt.newInstance(COMMENTATOR), getString(R.string.commentator))
        }

        if (!isSelectOfficial || (isSelectOfficial && selectionOfficialType == LIVE_STREAMER)) {
            adapter.addFragment(TournamentOfficialsFragmentKt.newInstance(LIVE_STREAMER), getString(R.string.live_streamer))
        }

        // Keeping every page alive means switching tabs does not recreate its fragment.
        pager.offscreenPageLimit = adapter.count
        tabLayout.setupWithViewPager(pager)
        // Swipes update the selected tab here, and onTabSelected moves the pager on taps, so the
        // two stay in step either way.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        pager.adapter = adapter
        tabLayout.addOnTabSelectedListener(this)
        // Select mode holds a single page, so the tab strip is hidden and the title names the
        // selection. An unmatched type gets the generic "Select".
        if (isSelectOfficial) {
            tabLayout.visibility = View.GONE
            title = when (selectionOfficialType) {
                UMPIRE -> getString(R.string.title_select_umpire)
                SCORER -> getString(R.string.select_scorer)
                COMMENTATOR -> getString(R.string.title_select_commentator)
                LIVE_STREAMER -> getString(R.string.title_select_live_streamer)
                else -> "Select"
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen and returns to the caller.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        pager.currentItem = tab!!.position
    }
}
