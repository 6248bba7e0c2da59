/*
 * Shows the user's expenses in two tabs, pending and settled, each a YourExpenseHistoryFragmentKt
 * in a ViewPager linked to a TabLayout, under a toolbar whose title uses a custom font. The
 * fragments are created without a filter. initFragment gives a fragment its filter (true for
 * pending at position 0, false for settled at position 1) the first time its position is shown.
 * This happens 500 ms after setupTabs and on each tab selection. Each fragment reference is stored
 * once, so selecting the same tab again does not apply the filter again.
 */
package com.norvirex.norvirex.team

import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_team_selection.*

class YourExpenseHistoryActivityKt : ScreenCaptureActivity(), TabLayout.OnTabSelectedListener {


    var settledExpenseFragment: YourExpenseHistoryFragmentKt? = null
    var pendingExpenseFragment: YourExpenseHistoryFragmentKt? = null
    internal var adapter: CommonPagerAdapter? = null
    private var selectedPosition: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_team_selection)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // This assignment goes through the overridden setTitle below, which applies the custom
        // font.
        title = getString(R.string.your_expenses)

        if (supportActionBar != null) {
            supportActionBar!!.elevation = 0f
        }

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        setupTabs()
        Utils.removeNotifications(this)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {

        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {


        when (item.itemId) {
            android.R.id.home -> {

                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Spans the whole title with the Roboto Slab TypefaceSpan before handing it to the action bar.
    // Without an action bar, the default title handling is used.
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            // Initialize a SpannableString with the title for the action bar
            val titleSpannable = SpannableString(title)
            // Apply the font family over the full SpannableString
            titleSpannable.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, titleSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.setTitle(titleSpannable)

            Utils.findTextViewTitle(titleSpannable.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    fun setupTabs() {
        layoutNoInternet.visibility = View.GONE
        adapter =
            CommonPagerAdapter(supportFragmentManager, tabLayout.tabCount)

        adapter?.addFragment(
            YourExpenseHistoryFragmentKt(),
            getString(R.string.pending)
        )

        // The order of addFragment calls fixes the positions: pending is 0 and settled is 1, which
        // initFragment's when branches depend on.
        adapter?.addFragment(
            YourExpenseHistoryFragmentKt(),
            getString(R.string.settled)
        )

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.tabMode = TabLayout.MODE_FIXED

        pager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )
        pager.adapter = adapter
        // With two pages, the offscreen limit equals the page count, so both fragments stay
        // attached and the stored references keep pointing at live fragments.
        pager.offscreenPageLimit = adapter!!.count

        tabLayout.addOnTabSelectedListener(this)
        tabLayout.setupWithViewPager(pager)

        // Configures the starting page after a 500 ms delay. selectedPosition is 0 here unless a
        // tab was selected before the delay ran.
        Handler().postDelayed({
            initFragment(selectedPosition)
        }, 500)
    }

    // Moves the pager to the given position, then fetches and configures that position's fragment
    // only if it has not been stored yet. Positions other than 0 and 1 only move the pager.
    fun initFragment(position: Int) {
        pager.currentItem = position
        when (position) {
            0 -> if (pendingExpenseFragment == null) {
                pendingExpenseFragment =
                    adapter?.getFragment(position) as YourExpenseHistoryFragmentKt?
                pendingExpenseFragment?.setFilterType(true)
            }
            1 -> if (settledExpenseFragment == null) {
                settledExpenseFragment =
                    adapter?.getFragment(position) as YourExpenseHistoryFragmentKt?
                settledExpenseFragment?.setFilterType(false)
            }

        }

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Assumes the listener always receives a tab. The position is stored so the delayed
        // initFragment in setupTabs uses the latest selection.
        selectedPosition = tab!!.position
        initFragment(selectedPosition)
    }
}
