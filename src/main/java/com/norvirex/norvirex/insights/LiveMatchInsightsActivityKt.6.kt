package com.norvirex.norvirex.insights

import android.app.Dialog
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.EditText
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.android.view.WrapContentViewPager
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {

    private var matchId = 0
    private lateinit var bowlerAnalysisAdapter: CommonPagerAdapter
    private var bowlerAnalysisFragment3: MatchBowlerAnalysisFragmentKt? = null
    private var bowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    private var suggestedBowlingSections: ArrayList<SuggestedBowlingSection>? = null
    private var targetScoreConfig: GraphConfig? = null
    private var overPlayed: String? = null

    private fun updateTargetScore(score: String, overPlayed: String, targetScore: String, crr: String, rrr: String, matchOvers: String) {
        // Both null and any value other than 2 take this branch, so the target card stays visible
        // unless matchInning is exactly 2.
        if (liveMatchDetail.matchInning?.let { it == 2 } != true) {
            findViewById<TextView>(R.id.tvTargetScoreOvers).text = getString(R.string.total_overs, matchOvers)
            findViewById<TextView>(R.id.tvTargetScoreRun).text = score
            findViewById<TextView>(R.id.tvTargetScoreOverPlayed).text = "($overPlayed)"
            findViewById<TextView>(R.id.tvTargetScoreCRR).text = crr

            // While currentInning is not 2, the user types a target and RRR is worked out here. In
            // the second innings the target is shown read-only as passed in.
            if (liveMatchDetail.currentInning?.let { it == 2 } != true) {
                findViewById<EditText>(R.id.edtTargetScore).isEnabled = true
                findViewById<TextView>(R.id.tvTargetScoreCRR).text = crr
                findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                findViewById<EditText>(R.id.edtTargetScore).setOnEditorActionListener { view, actionId, event ->
                    onTargetScoreEditorAction(
                        this@LiveMatchInsightsActivityKt,
                        score,
                        matchOvers,
                        overPlayed,
                        view,
                        actionId,
                        event
                    )
                }

                findViewById<EditText>(R.id.edtTargetScore).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable) {
                        // Inning is read again at edit time because this watcher stays attached
                        // after currentInning may have moved to 2. A stale listener then does
                        // nothing.
                        if (liveMatchDetail.currentInning?.let { it == 2 } != true) {
                            // RRR is only computed when the typed target is above the current
                            // score. An empty field or a target at or below the score clears RRR.
                            if (!Utils.isEmptyString(findViewById<EditText>(R.id.edtTargetScore).text.toString()) && score.toInt() < findViewById<EditText>(R.id.edtTargetScore).text.toString().toInt()) {
                                // other than innings 2
                                val totalBallRemain = Utils.getOverToBalls(matchOvers)
                                // This local shadows the parameter and the field of the same name.
                                // The right side still reads the over string passed in.
                                val overPlayed = Utils.getOverToBalls(overPlayed)
                                // Balls left is total balls minus balls played. For example, 120
                                // total and 90 played leave 30.
                                val totalBallRemaining = totalBallRemain - overPlayed // total ball remain to complete MATCH

                                // With no balls left there is no rate to show, so RRR is cleared
                                // and the user is told.
                                if (totalBallRemaining > 0) {
                                    val ballRemainChasingTeam =
                                        totalBallRemaining // total ball remain to complete

                                    var crrCalc: Float
                                    // Runs still needed are the target minus the current score.
                                    // For example, a target of 180 with 120 scored needs 60 runs
                                    // from the remaining balls.
                                    val runNeedChasingTeam = findViewById<EditText>(R.id.edtTargetScore).text.toString().toInt() - score.toInt()
                                    crrCalc = Utils.getRunRate(runNeedChasingTeam, ballRemainChasingTeam)

                                    findViewById<TextView>(R.id.tvTargetScoreRRR).text = roundToTwoDecimals(crrCalc).toString()
                                } else {
                                    findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                                    showBottomErrorBar(this@LiveMatchInsightsActivityKt, getString(R.string.error_no_balls_left) + "-- 2")
                                }
                            } else {
                                findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                            }
                        }
                    }
                })

                // The watcher only fires on later edits, so text already in the field is evaluated
                // once here. In this pass no balls left clears RRR without an error bar.
                if (liveMatchDetail.currentInning?.let { it == 1 } == true) {
                    if (!Utils.isEmptyString(findViewById<EditText>(R.id.edtTargetScore).text.toString()) && score.toInt() < findViewById<EditText>(R.id.edtTargetScore).text.toString().toInt()) {
                        // other than innings 2
                        val totalBallRemain = Utils.getOverToBalls(matchOvers)
                        val overPlayed = Utils.getOverToBalls(overPlayed)
                        val totalBallRemaining = totalBallRemain - overPlayed   //total ball remain to complete MATCH

                        if (totalBallRemaining > 0) {
                            val ballRemainChasingTeam =
                                totalBallRemaining// total ball remain to complete

                            val crrCalc: Float
                            val runNeedChasingTeam = findViewById<EditText>(R.id.edtTargetScore).text.toString().toInt() - score.toInt()
                            crrCalc = Utils.getRunRate(runNeedChasingTeam, ballRemainChasingTeam)

                            findViewById<TextView>(R.id.tvTargetScoreRRR).text = roundToTwoDecimals(crrCalc).toString()
                        } else {
                            findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                        }
                    } else {
                        findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                    }
                }
            } else {
                // Stripping background, padding and min width makes the disabled field read as
                // plain text showing the fixed target.
                findViewById<EditText>(R.id.edtTargetScore).setBackgroundResource(0)
                findViewById<EditText>(R.id.edtTargetScore).setText(targetScore)
                findViewById<EditText>(R.id.edtTargetScore).minEms = 0
                findViewById<EditText>(R.id.edtTargetScore).setPadding(0, 0, 0, 0)
                findViewById<EditText>(R.id.edtTargetScore).isEnabled = false
                findViewById<TextView>(R.id.tvTargetScoreRRR).text = rrr
                findViewById<TextView>(R.id.tvTargetScoreCRR).text = crr
            }
            // The target score config is only requested while targetScoreConfig is still null.
            if (targetScoreConfig == null) {
                getTargetScore()
            }
        } else {
            findViewById<CardView>(R.id.cardTargetScore).visibility = View.GONE
        }
    }

    fun checkIsFilterApplied(imageView: SquaredImageView) {
        // SRC_IN replaces the icon's own colour with orange wherever it is opaque.
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.orange), PorterDuff.Mode.SRC_IN)
    }

    private fun setupBowlerAnalysisTabs() {
        bowlerAnalysisAdapter = CommonPagerAdapter(
            supportFragmentManager,
            2
        )

        // Both team names are force-unwrapped. liveMatchDetail must already hold teamAScore and
        // teamBScore with names, or this throws.
        bowlerAnalysisAdapter.addFragment(MatchBowlerAnalysisFragmentKt(), liveMatchDetail!!.teamAScore!!.name!!)
        bowlerAnalysisAdapter.addFragment(MatchBowlerAnalysisFragmentKt(), liveMatchDetail!!.teamBScore!!.name!!)
        // A limit equal to the page count keeps both team pages alive instead of recreating them
        // on swipe.
        findViewById<WrapContentViewPager>(R.id.viewPagerBowlerAnalysis)!!.offscreenPageLimit = bowlerAnalysisAdapter.count
        findViewById<WrapContentViewPager>(R.id.viewPagerBowlerAnalysis)!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout)))
        findViewById<WrapContentViewPager>(R.id.viewPagerBowlerAnalysis)!!.adapter = bowlerAnalysisAdapter
        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).tabMode = TabLayout.MODE_FIXED

        // setupWithViewPager rebuilds the tabs from the adapter, so custom tab views must be set
        // after it, as the loop below does.
        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).setupWithViewPager(findViewById<WrapContentViewPager>(R.id.viewPagerBowlerAnalysis))

        // This listener is attached after setupWithViewPager has already selected the first tab.
        // That initial selection does not reach setBowlerAnalysisData.
        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val v = tab.customView
                if (v != null) {
                    v.setBackgroundResource(R.drawable.round_corner_green_fill)
                    val tv = v.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(this@LiveMatchInsightsActivityKt, R.color.white))
                    tv.setPadding(10, 10, 10, 10)
                }
                setBowlerAnalysisData(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val v = tab.customView
                if (v != null) {
                    v.setBackgroundResource(R.drawable.round_corner_gray_fill)
                    val tv = v.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(this@LiveMatchInsightsActivityKt, R.color.black_text))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // use the adapter's custom view for each tab
        for (i in 0 until findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).tabCount) {
            val tab: TabLayout.Tab? = findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).getTabAt(i)
            tab?.customView = bowlerAnalysisAdapter.getTabView(i, this)
        }
    }

    /**
     * The result scales by screen density, so at density 2.0 an input of 8 gives 16 pixels.
     */
    fun dipToPixels(dipValue: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, resources.displayMetrics)

    private fun shareMatch() {
        // Icons are hidden before sharing starts. The logged overPlayed is the field and may still
        // be null.
        setInsightIconsVisibility(false)
        checkPermissionAndShareLive()
        logLiveMatchInsightsAction(overPlayed, "share")
    }

    private fun showBestBatsman() {
        findViewById<CardView>(R.id.cardBestBatsman).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBestBatsman).visibility = View.VISIBLE

        // graphConfig, matchInfo, graphDataBestBatsman and both team lists are force-unwrapped.
        // Any of them null throws.
        findViewById<TextView>(R.id.tvBestBatsmanTitle).text = topThreeBatsman.graphConfig!!.name
        findViewById<TextView>(R.id.tvTeamABestBatsmanTitle).text = topThreeBatsman.matchInfo!!.teamAName
        findViewById<TextView>(R.id.tvTeamBBestBatsmanTitle).text = topThreeBatsman.matchInfo!!.teamBName

        // An empty team list shows the no-data text instead of the team card.
        if (topThreeBatsman.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamABestBatsman).visibility = View.VISIBLE
            bestBatsmanAdapterTeamA = TopThreeBatsmanAdapter(
                this@LiveMatchInsightsActivityKt,
                R.layout.raw_top_player,
                topThreeBatsman.graphDataBestBatsman!!.teamA!!,
                true,
                false
            )
            findViewById<RecyclerView>(R.id.recycleTeamABestBatsman).adapter = bestBatsmanAdapterTeamA
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamABestBatsman).visibility = View.VISIBLE
        }

        if (topThreeBatsman.graphDataBestBatsman!!.teamB!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamBBestBatsman).visibility = View.VISIBLE
            bestBatsmanAdapterTeamB = TopThreeBatsmanAdapter(
                this@LiveMatchInsightsActivityKt,
                R.layout.raw_top_player,
                topThreeBatsman.graphDataBestBatsman!!.teamB!!,
                true,
                false
            )
            findViewById<RecyclerView>(R.id.recycleTeamBBestBatsman).adapter = bestBatsmanAdapterTeamB
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamBBestBatsman).visibility = View.VISIBLE
        }
    }

    private fun fetchActualBattingOrder() {
        // The progress dialog is handed to the callback, and nothing in this method dismisses it.
        val dialog: Dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get_live_actual_batting_order_insights",
            NorviRex.apiClient.getLiveActualBattingOrder(Utils.udid(this), NorviRex.getApp().accessToken, matchId),
            ActualBattingOrderDataCallback(dialog, this)
        )
    }

}
