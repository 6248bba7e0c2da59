package com.norvirex.norvirex.insights

import android.content.Intent
import android.view.View
import androidx.cardview.widget.CardView
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.WrapContentViewPager
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.model.FightingTotal
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.OverWiseRunComparision
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.TopThreeBatsman
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.norvirex.stpl.R

/**
 * Activity that shows live-match insight cards. Every card button is dispatched through one click
 * handler, and most cards are backed by a model whose graph config supplies help text, share text
 * and a name.
 */
class LiveMatchInsightsActivityKt : BaseActivity(),View.OnClickListener,InsightsFilter,Tooltip.Callback {

    /**
     * False means the suggested batting order is in use. It starts false, so the first swap click
     * loads the actual order.
     */
    private var battingOrderSwapped = false
    /**
     * These lateinit models stay unset until their data is assigned. Reading one earlier throws
     * UninitializedPropertyAccessException, which is why the info buttons check isInitialized
     * before use.
     */
    internal lateinit var fightingTotal: FightingTotal
    internal lateinit var attackingBatsman: TopThreeBatsman
    internal lateinit var batsmanAnalysis: TopThreeBatsman
    internal lateinit var bowlerAnalysis: TopThreeBatsman
    internal lateinit var suggestedBattingOrder: SuggestedBattingOrder
    internal lateinit var targetScoreConfig: GraphConfig
    internal lateinit var topThreeBatsman: TopThreeBatsman
    internal lateinit var topThreeBowler: TopThreeBatsman
    internal lateinit var manageableBowler: TopThreeBatsman
    internal lateinit var wicketTaickingBowlers: TopThreeBatsman
    internal lateinit var suggestedBowlingOrder: SuggestedBowlingOrder
    internal lateinit var overWiseRunComparision: OverWiseRunComparision
    private lateinit var batsmanAnalysisAdapter: CommonPagerAdapter
    private lateinit var bowlerAnalysisAdapter: CommonPagerAdapter
    /**
     * At most one of the two analysis fragments is set after a share click, because each share
     * branch clears the other one.
     */
    private var batsmanFragment: MatchBatsmanAnalysisFragmentKt? = null
    private var batsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    private var bowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    /**
     * shareText and overPlayed are overwritten by every share click and read afterwards by the
     * share flow. overPlayed holds the graph config's name, which is also what the share clicks
     * log.
     */
    private var shareText: String? = null
    private var overPlayed:String?= null
    private var matchId: Int = 0
    /**
     * Current filter choice for the fighting-total card, starting at 0.
     */
    private var selectedFilter: Int = 0

    // Handles the info, share, filter, swap, video and pager buttons of the insight cards.
    override fun onClick(v: View?) {
        // v is asserted non-null, so a null view throws NullPointerException before any branch
        // runs.
        when (v!!.id) {
            R.id.ivVideoBatsmanAnalysis -> {
                // With no help video the click does nothing, not even logging. The !! throws if
                // the graph config is null.
                if (!Utils.isEmptyString(batsmanAnalysis.graphConfig!!.helpVideo)) {
                    val intent =
                        Intent(this@LiveMatchInsightsActivityKt, VideoYouTubePlayerActivity::class.java)
                    intent.putExtra("extra_video_id", batsmanAnalysis.graphConfig!!.helpVideo)
                    // A seek of 0 seconds starts the help video from the beginning.
                    intent.putExtra("video_seek_seconds", 0)
                    startActivity(intent)
                    logLiveMatchInsightsAction(batsmanAnalysis?.let { it?.graphConfig?.let { it.name } },"video")
                }
            }
            R.id.ivVideoBowlerAnalysis -> {
                if (!Utils.isEmptyString(bowlerAnalysis.graphConfig!!.helpVideo)) {
                    val intent =
                        Intent(this@LiveMatchInsightsActivityKt, VideoYouTubePlayerActivity::class.java)
                    intent.putExtra("extra_video_id", bowlerAnalysis.graphConfig!!.helpVideo)
                    intent.putExtra("video_seek_seconds", 0)
                    startActivity(intent)
                    logLiveMatchInsightsAction(bowlerAnalysis?.let { it?.graphConfig?.let { it.name } },"video")
                }
            }
            R.id.txtFielder1 -> {
                // The two tab labels select pager pages 0 and 1. The bowling tabs do the same on
                // viewPagerBowling.
                findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPager)!!.currentItem = 0
            }
            R.id.ivShareOverComparision -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardOverComparision)
                shareText = overWiseRunComparision.graphConfig!!.shareText
                overPlayed = overWiseRunComparision.graphConfig!!.name
                shareMatch()
            }
            R.id.ivInfoOverComparision -> {
                if (this::overWiseRunComparision.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoOverComparision),
                        msg = overWiseRunComparision.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(overWiseRunComparision?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.txtFielder2 -> {
                findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPager)!!.currentItem = 1
            }
            R.id.ivInfoTargetScore -> {
                if (this::targetScoreConfig.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoTargetScore),
                        msg = targetScoreConfig.helpText,
                        autoHideDuration = 0
                    )
                    // targetScoreConfig is itself a GraphConfig, so help text and name are read
                    // directly rather than through graphConfig.
                    logLiveMatchInsightsAction(targetScoreConfig?.name,"info")
                }
            }
            R.id.ivInfoFightingTotal -> {
                if (this::fightingTotal.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoFightingTotal),
                        msg = fightingTotal.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(fightingTotal?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivShareWicketTackingBowlers -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardWicketTackingBowlers)
                shareText = wicketTaickingBowlers.graphConfig!!.shareText
                overPlayed = wicketTaickingBowlers.graphConfig!!.name
                shareMatch()
            }
            R.id.ivShareBowlingOrder -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardBowlingOrder)
                shareText = suggestedBowlingOrder.graphConfig!!.shareText
                overPlayed = suggestedBowlingOrder.graphConfig!!.name
                shareMatch()
            }
            R.id.ivShareBowlersToAttack -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardBowlersToAttack)
                shareText = manageableBowler.graphConfig!!.shareText
                overPlayed = manageableBowler.graphConfig!!.name
                shareMatch()
            }
            R.id.ivInfoWicketTackingBowlers -> {
                if (this::wicketTaickingBowlers.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoWicketTackingBowlers),
                        msg = wicketTaickingBowlers.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(wicketTaickingBowlers?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.txtFielder1Bowling -> {
                findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPagerBowling)!!.currentItem = 0
            }
            R.id.ivInfoBestBatsman -> {
                if (this::topThreeBatsman.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBestBatsman),
                        msg = topThreeBatsman.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(topThreeBatsman?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivInfoBestBowler -> {
                if (this::topThreeBowler.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBestBowler),
                        msg = topThreeBowler.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(topThreeBowler?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivShareBatsmanAnalysis -> {
                shareText = batsmanAnalysis.graphConfig!!.shareText
                overPlayed = batsmanAnalysis.graphConfig!!.name
                bowlerAnalysisFragment =null
                // Unlike the other share buttons, shareView is not set here. The fragment on the
                // pager's current page is captured instead, and the bowler fragment is cleared
                // first so the share flow sees only one analysis fragment.
                batsmanAnalysisFragment = batsmanAnalysisAdapter.getFragment(findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPagerBatsmanAnalysis).currentItem) as MatchBatsmanAnalysisFragmentKt?
                checkPermissionAndShareUpcoming()
                // overPlayed was just set to this graph's name, so the log records which analysis
                // was shared.
                logLiveMatchInsightsAction(overPlayed,"share")
            }
            R.id.ivShareBestBowler -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardBestBowler)
                shareText = topThreeBowler.graphConfig!!.shareText
                overPlayed =topThreeBowler.graphConfig!!.name
                shareMatch()
            }
            R.id.ivSwapBattingOrder -> {
                // The flag is flipped before the branch, so true loads the actual batting order
                // and false goes back to the suggested one. The batting-order share below reads
                // the same flag.
                this.battingOrderSwapped = !this.battingOrderSwapped
                if (this.battingOrderSwapped) {
                    fetchActualBattingOrder()
                } else {
                    fetchSuggestedBattingOrder()
                }
            }
            R.id.ivShareBowlerAnalysis -> {
                shareText = bowlerAnalysis.graphConfig!!.shareText
                overPlayed = bowlerAnalysis.graphConfig!!.name
                batsmanAnalysisFragment = null
                // Mirror of the batsman case: the batsman fragment is nulled so only the bowler
                // page on screen is handed to the share flow.
                bowlerAnalysisFragment = bowlerAnalysisAdapter.getFragment(findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPagerBowlerAnalysis).currentItem) as MatchBowlerAnalysisFragmentKt?
                checkPermissionAndShareUpcoming()
                logLiveMatchInsightsAction(overPlayed,"share")
            }
            R.id.ivInfoAttackingBatsman -> {
                if (this::attackingBatsman.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoAttackingBatsman),
                        msg = attackingBatsman.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(attackingBatsman?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivShareFightingTotal -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardFightingTotal)
                shareText = fightingTotal.graphConfig!!.shareText
                overPlayed =fightingTotal.graphConfig!!.name
                shareMatch()
            }
            R.id.ivInfoBowlingOrder -> {
                if (this::suggestedBowlingOrder.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBowlingOrder),
                        msg = suggestedBowlingOrder.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(suggestedBowlingOrder?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.txtFielder2Bowling -> {
                findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPagerBowling)!!.currentItem = 1
            }
            R.id.ivShareAttackingBatsman -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardAttackingBatsman)
                shareText = attackingBatsman.graphConfig!!.shareText
                overPlayed =attackingBatsman.graphConfig!!.name
                shareMatch()
            }
            R.id.ivShareTargetScore -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardTargetScore)
                shareText = targetScoreConfig.shareText
                overPlayed = targetScoreConfig.name
                shareMatch()
            }
            R.id.ivShareQuickInsights -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardQuickInsights)
                // This card has no graph config, so the text is fixed. overPlayed is not touched
                // and keeps whatever the previous share click left in it.
                shareText = "Here are the quick insights"
                shareMatch()
            }
            R.id.ivShareBattingOrder -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardBattingOrder)
                // Share text and name come from the config that matches the current toggle state,
                // so the shared card and its label refer to the same order.
                if (battingOrderSwapped) {
                    shareText = actualSuggestedBattingOrder.graphConfig!!.shareText
                    overPlayed = actualSuggestedBattingOrder.graphConfig!!.name
                } else {
                    shareText = suggestedBattingOrder.graphConfig!!.shareText
                    overPlayed =suggestedBattingOrder.graphConfig!!.name
                }
                shareMatch()
            }
            R.id.ivFilterFightingTotal -> {
                // The current selection is handed to the dialog along with the fixed "0" argument.
                showFilterDialog("0", selectedFilter)
                logLiveMatchInsightsAction(fightingTotal?.let { it?.graphConfig?.let { it.name } },"filter")
            }
            R.id.ivInfoQuickInsights -> {
                // Help text comes from a string resource rather than a loaded model, so there is
                // no isInitialized check. This click is not logged.
                showToolTip(
                    view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoQuickInsights),
                    msg = getString(com.norvirex.norvirex.R.string.live_match_quick_insights_help),
                    autoHideDuration = 0
                )
            }
            R.id.ivInfoBowlersToAttack -> {
                if (this::manageableBowler.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBowlersToAttack),
                        msg = manageableBowler.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(manageableBowler?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivInfoBatsmanAnalysis -> {
                if (this::batsmanAnalysis.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBatsmanAnalysis),
                        msg = batsmanAnalysis.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    // The !! here throws if graphConfig is null, while most other info buttons
                    // build the log name with safe calls.
                    logLiveMatchInsightsAction(batsmanAnalysis.graphConfig!!.name,"info")
                }
            }
            R.id.ivInfoBowlerAnalysis -> {
                if (this::bowlerAnalysis.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBowlerAnalysis),
                        msg = bowlerAnalysis.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(bowlerAnalysis.graphConfig!!.name,"info")
                }
            }
            R.id.ivInfoBattingOrder -> {
                if (this::suggestedBattingOrder.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBattingOrder),
                        msg = suggestedBattingOrder.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(suggestedBattingOrder?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
        }
    }
}
