/*
 * Builds a two-tab filter screen over the ground and team lists received in the intent and sends
 * the same lists back. Each tab is a FilterCommonFragment that flips isCheck on the passed-in
 * FilterModel objects. Apply therefore needs no collecting step: it returns the very lists it
 * handed out, now carrying the user's checks.
 */
package com.norvirex.norvirex.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.norvirex.android.view.Button
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.tournament.CommonPagerAdapter

/**
 * The tournament insights filter: one ground and any teams, checked on the lists passed in as
 * "extraGroundList" and "teams"; Apply returns both lists with their checks.
 */
class FilterTournamentInsightsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matches)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.action_filter)
        val grounds = intent.getParcelableArrayListExtra<FilterModel>("extraGroundList") ?: ArrayList()
        val teams = intent.getParcelableArrayListExtra<FilterModel>("teams") ?: ArrayList()
        val adapter = CommonPagerAdapter(supportFragmentManager, 2)
        // Grounds take one choice at a time; the teams tab gets an empty bundle, and the fragment
        // reads a missing flag as multiple selection.
        adapter.addFragmentWithBundle(FilterCommonFragment.newInstance(grounds),
            Bundle().apply { putBoolean("extra_is_multiple_selection", false) }, getString(R.string.grounds))
        adapter.addFragmentWithBundle(FilterCommonFragment.newInstance(teams), Bundle(), getString(R.string.title_teams))
        val pager = findViewById<ViewPager>(R.id.pagerMatches)
        // Keeps both pages alive, so neither fragment's view is torn down while switching tabs.
        pager.offscreenPageLimit = adapter.count
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.tabLayoutMatches).setupWithViewPager(pager)
        findViewById<Button>(R.id.btnApplyFilter).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("extraGroundList", grounds).putExtra("teams", teams))
                finish()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
