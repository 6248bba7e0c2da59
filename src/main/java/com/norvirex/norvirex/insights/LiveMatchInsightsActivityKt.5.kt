package com.norvirex.norvirex.insights

import android.graphics.PorterDuff
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.WrapContentViewPager
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList

/**
 * Shows the live-match insight sections. Each section is a ViewPager with two pages, team A at
 * position 0 and team B at position 1, under a TabLayout whose tabs use custom views that are
 * restyled on selection.
 */
class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {

    private var battingOrderFragment: SuggestesBattingOrderFragmentKt? = null
    private var frgTeamBSuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    private var bowlerAnalysisFragment3: MatchBowlerAnalysisFragmentKt? = null
    private lateinit var batsmanAnalysisAdapter: CommonPagerAdapter

    internal lateinit var statesPagerAdapter: CommonPagerAdapter

    private var teamBSuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null

    private fun setupBattingOrderTabs() {
        statesPagerAdapter = CommonPagerAdapter(supportFragmentManager, 2)
        // Insertion order fixes the mapping: position 0 is team A and position 1 is team B, which
        // is the index that initFragment receives. A null matchInfo or team name throws here.
        statesPagerAdapter.addFragment(
            SuggestesBattingOrderFragmentKt(),
            suggestedBattingOrder.matchInfo!!.teamAName!!
        )

        statesPagerAdapter.addFragment(
            SuggestesBattingOrderFragmentKt(),
            suggestedBattingOrder.matchInfo!!.teamBName!!
        )

        // Keeping every page off-screen, two here, means switching tabs never destroys the other
        // team's fragment.
        findViewById<WrapContentViewPager>(R.id.viewPager)!!.offscreenPageLimit = statesPagerAdapter!!.count
        findViewById<WrapContentViewPager>(R.id.viewPager)!!.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById<TabLayout>(R.id.topTabLayout)
            )
        )
        findViewById<WrapContentViewPager>(R.id.viewPager)!!.adapter = statesPagerAdapter
        findViewById<TabLayout>(R.id.topTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
        findViewById<TabLayout>(R.id.topTabLayout).tabMode = TabLayout.MODE_FIXED



        findViewById<TabLayout>(R.id.topTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab has no custom view until the loop at the end of setup assigns one. A
                // selection dispatched before that skips the styling but still loads data.
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_green_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.white
                    ))
                    // Padding is set only on selection and is not reset on unselection, so it
                    // stays once a tab has been selected.
                    tv.setPadding(10, 10, 10, 10)
                }
                initFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_gray_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.black_text
                    ))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // setupWithViewPager rebuilds the tabs from the adapter titles. Custom views must
        // therefore be assigned after this call, or they would be discarded.
        findViewById<TabLayout>(R.id.topTabLayout).setupWithViewPager(findViewById<WrapContentViewPager>(R.id.viewPager))


        // Replaces each tab's default view with the adapter's styled view.
        for (i in 0 until findViewById<TabLayout>(R.id.topTabLayout).tabCount) {
            val tab = findViewById<TabLayout>(R.id.topTabLayout).getTabAt(i)
            if (tab != null) {
                tab.customView = statesPagerAdapter!!.getTabView(i, this)
            }
        }
    }

    private fun showBattingOrderSection() {
        findViewById<SquaredImageView>(R.id.ivSwapBattingOrder).setColorFilter(
            ContextCompat.getColor(this, R.color.gray_divider),
            PorterDuff.Mode.SRC_IN
        )
        findViewById<LinearLayout>(R.id.layBattingOrder).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBattingOrder).tag = 1
        // Throws if graphConfig is null.
        findViewById<TextView>(R.id.tvBattingOrder).text = suggestedBattingOrder.graphConfig!!.name


        findViewById<TextView>(R.id.txtFielder1).text = suggestedBattingOrder.matchInfo!!.teamAName
        findViewById<TextView>(R.id.txtFielder2).text = suggestedBattingOrder.matchInfo!!.teamBName

        // The adapter is built only once. Running the setup again would swap the pager adapter and
        // stack another tab listener on the same layout.
        if (!this::statesPagerAdapter.isInitialized) {
            setupBattingOrderTabs()
        }

        // The cached fragment references are dropped before initFragment runs for the page already
        // showing, so each time the section is shown it starts from null references.
        battingOrderFragment = null
        frgTeamBSuggestedBatting = null
        initFragment(findViewById<WrapContentViewPager>(R.id.viewPager).currentItem)
    }

    private fun setupBatsmanAnalysisTabs() {
        batsmanAnalysisAdapter = CommonPagerAdapter(supportFragmentManager,2)

        batsmanAnalysisAdapter.addFragment(
            MatchBatsmanAnalysisFragmentKt(),
            liveMatchDetail!!.teamAScore!!.name!!
        )

        batsmanAnalysisAdapter.addFragment(
            MatchBatsmanAnalysisFragmentKt(),
            liveMatchDetail!!.teamBScore!!.name!!
        )

        findViewById<WrapContentViewPager>(R.id.viewPagerBatsmanAnalysis)!!.offscreenPageLimit = batsmanAnalysisAdapter.count
        findViewById<WrapContentViewPager>(R.id.viewPagerBatsmanAnalysis)!!.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout))
        )
        findViewById<WrapContentViewPager>(R.id.viewPagerBatsmanAnalysis)!!.adapter = batsmanAnalysisAdapter
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).visibility=View.VISIBLE
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).tabMode = TabLayout.MODE_FIXED
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).setupWithViewPager(findViewById<WrapContentViewPager>(R.id.viewPagerBatsmanAnalysis))

        // This listener is added after setupWithViewPager, so the selection made while the tabs
        // are populated never reaches it. updateBatsmanAnalysisFragment runs only on later tab or
        // page changes.
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_green_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.white
                    ))
                    tv.setPadding(10, 10, 10, 10)
                }
                updateBatsmanAnalysisFragment(tab.position)

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_gray_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.black_text
                    ))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        for (i in 0 until findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).tabCount) {
            val tab = findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).getTabAt(i)
            if (tab != null) {
                tab.customView = batsmanAnalysisAdapter.getTabView(i, this)
            }
        }
    }

    private fun showBowlingOrderSection() {
        findViewById<LinearLayout>(R.id.layBowlingOrder).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBowlingOrder).tag = 0
        findViewById<TextView>(R.id.tvBowlingOrder).text = suggestedBowlingOrder.graphConfig!!.name


        findViewById<TextView>(R.id.txtFielder1Bowling).text = suggestedBowlingOrder.matchInfo!!.teamAName
        findViewById<TextView>(R.id.txtFielder2Bowling).text = suggestedBowlingOrder.matchInfo!!.teamBName

        // Unlike the batting section, this rebuilds the bowling adapter and adds another tab
        // listener on every call.
        setupBowlingOrderTabs()
        // Loads team A's suggestions directly rather than relying on a tab-selection callback.
        setBowlingSuggestions(0)


    }

    private fun setupBowlingOrderTabs() {
        statesPagerAdapterBowler = CommonPagerAdapter(supportFragmentManager, 2)
        statesPagerAdapterBowler.addFragment(
            SuggestesBattingOrderFragmentKt(),
            suggestedBowlingOrder.matchInfo!!.teamAName!!
        )

        statesPagerAdapterBowler.addFragment(
            SuggestesBattingOrderFragmentKt(),
            suggestedBowlingOrder.matchInfo!!.teamBName!!
        )

        findViewById<WrapContentViewPager>(R.id.viewPagerBowling)!!.offscreenPageLimit = statesPagerAdapterBowler!!.count
        findViewById<WrapContentViewPager>(R.id.viewPagerBowling)!!.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById<TabLayout>(R.id.topBowlingTabLayout)
            )
        )
        findViewById<WrapContentViewPager>(R.id.viewPagerBowling)!!.adapter = statesPagerAdapterBowler
        findViewById<TabLayout>(R.id.topBowlingTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
        findViewById<TabLayout>(R.id.topBowlingTabLayout).tabMode = TabLayout.MODE_FIXED



        // Registered before setupWithViewPager, so tab population can already route the initial
        // selection to setBowlingSuggestions.
        findViewById<TabLayout>(R.id.topBowlingTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_green_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.white
                    ))
                    tv.setPadding(10, 10, 10, 10)
                }
                // Position 0 is team A and position 1 is team B, matching the order the fragments
                // were added.
                setBowlingSuggestions(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_gray_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.black_text
                    ))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        findViewById<TabLayout>(R.id.topBowlingTabLayout).setupWithViewPager(findViewById<WrapContentViewPager>(R.id.viewPagerBowling))


        for (i in 0 until findViewById<TabLayout>(R.id.topBowlingTabLayout).tabCount) {
            val tab = findViewById<TabLayout>(R.id.topBowlingTabLayout).getTabAt(i)
            if (tab != null) {
                tab.customView = statesPagerAdapterBowler!!.getTabView(i, this)
            }
        }
    }
}
