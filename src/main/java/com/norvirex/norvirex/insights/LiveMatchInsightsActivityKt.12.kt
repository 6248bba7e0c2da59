package com.norvirex.norvirex.insights

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.GridSpacingItemDecoration
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.github.mikephil.charting.charts.LineChart
import java.util.ArrayList

/**
 * Every header icon and player-name label in the layout is wired to this activity as its single
 * View.OnClickListener, so one handler has to tell them apart by view id.
 */
class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {

    /**
     * Null until setupViews runs; loaded from the asset path held in a string resource.
     */
    var typeface: Typeface? = null

    var teamKeys: ArrayList<String>? = null

    /**
     * Needs the content view already set: the findViewById results are used straight away, so a
     * missing id ends in a NullPointerException. Ten per-team player lists (best batsman, best
     * bowler, bowlers to attack, attacking batsman, wicket-taking bowlers, each for team A and B)
     * plus the fighting-total list are configured here with identical vertical layouts.
     */
    fun setupViews() {
        setupLineChart(findViewById<LineChart>(R.id.chartOverComparision))
        typeface = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))

        // Info, share and video icons for every insight card, plus the fielder labels, all route
        // to this activity's onClick.
        findViewById<SquaredImageView>(R.id.ivFilterFightingTotal).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFielder1).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFielder2).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFielder1Bowling).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFielder2Bowling).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivSwapBattingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBattingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBattingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoQuickInsights).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareQuickInsights).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoFightingTotal).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareFightingTotal).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBestBatsman).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBestBatsman).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBestBowler).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBestBowler).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBowlersToAttack).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBowlersToAttack).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoAttackingBatsman).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareAttackingBatsman).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoWicketTackingBowlers).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareWicketTackingBowlers).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBowlingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBowlingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoOverComparision).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareOverComparision).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoTargetScore).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareTargetScore).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBatsmanAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBowlerAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBatsmanAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBowlerAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivVideoBowlerAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivVideoBowlerAnalysis).setOnClickListener(this)

        // Each RecyclerView gets its own LinearLayoutManager because RecyclerView rejects a layout
        // manager that is already attached to another RecyclerView, so one instance cannot be
        // shared between these lists. This one is used only by the fighting-total list.
        val layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bestBatsmanLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bestBatsmanLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bestBowlerLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bestBowlerLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bowlerToAttackLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bowlerToAttackLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val attackingBatsmanLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val attackingBatsmanLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val wicketTakingBowlerLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val wicketTakingBowlerLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)

        val recycleTeamABestBatsman = findViewById<RecyclerView>(R.id.recycleTeamABestBatsman)
        val recycleTeamBBestBatsman = findViewById<RecyclerView>(R.id.recycleTeamBBestBatsman)
        val recycleTeamABestBowler = findViewById<RecyclerView>(R.id.recycleTeamABestBowler)
        val recycleTeamBBestBowler = findViewById<RecyclerView>(R.id.recycleTeamBBestBowler)
        val recycleTeamABowlersToAttack = findViewById<RecyclerView>(R.id.recycleTeamABowlersToAttack)
        val recycleTeamBBowlersToAttack = findViewById<RecyclerView>(R.id.recycleTeamBBowlersToAttack)
        val recycleTeamAAttackingBatsman = findViewById<RecyclerView>(R.id.recycleTeamAAttackingBatsman)
        val recycleTeamBAttackingBatsman = findViewById<RecyclerView>(R.id.recycleTeamBAttackingBatsman)
        val recycleTeamAWicketTackingBowlers = findViewById<RecyclerView>(R.id.recycleTeamAWicketTackingBowlers)
        val recycleTeamBWicketTackingBowlers = findViewById<RecyclerView>(R.id.recycleTeamBWicketTackingBowlers)
        val recycleFightingTotal = findViewById<RecyclerView>(R.id.recycleFightingTotal)

        recycleTeamABestBatsman.layoutManager = bestBatsmanLayoutManagerTeamA
        recycleTeamBBestBatsman.layoutManager = bestBatsmanLayoutManagerTeamB
        recycleTeamABestBowler.layoutManager = bestBowlerLayoutManagerTeamA
        recycleTeamBBestBowler.layoutManager = bestBowlerLayoutManagerTeamB
        recycleTeamABowlersToAttack.layoutManager = bowlerToAttackLayoutManagerTeamA
        recycleTeamBBowlersToAttack.layoutManager = bowlerToAttackLayoutManagerTeamB
        recycleTeamAAttackingBatsman.layoutManager = attackingBatsmanLayoutManagerTeamA
        recycleTeamBAttackingBatsman.layoutManager = attackingBatsmanLayoutManagerTeamB
        recycleTeamAWicketTackingBowlers.layoutManager = wicketTakingBowlerLayoutManagerTeamA
        recycleTeamBWicketTackingBowlers.layoutManager = wicketTakingBowlerLayoutManagerTeamB

        recycleFightingTotal.layoutManager = layoutManager
        // Nested scrolling is off for every list, so a drag on a list is not consumed by that
        // list's own nested-scroll handling and scrolling is left to the enclosing scrolling
        // parent, if there is one.
        recycleFightingTotal.isNestedScrollingEnabled = false
        recycleTeamABestBatsman.isNestedScrollingEnabled = false
        recycleTeamBBestBatsman.isNestedScrollingEnabled = false
        recycleTeamABestBowler.isNestedScrollingEnabled = false
        recycleTeamBBestBowler.isNestedScrollingEnabled = false
        recycleTeamABowlersToAttack.isNestedScrollingEnabled = false
        recycleTeamBBowlersToAttack.isNestedScrollingEnabled = false
        recycleTeamAAttackingBatsman.isNestedScrollingEnabled = false
        recycleTeamBAttackingBatsman.isNestedScrollingEnabled = false
        recycleTeamAWicketTackingBowlers.isNestedScrollingEnabled = false
        recycleTeamBWicketTackingBowlers.isNestedScrollingEnabled = false

        // The dp_8 dimension is converted to whole pixels for the current screen density, so the
        // gap between fighting-total rows scales with the device.
        val spacing = resources.getDimensionPixelSize(R.dimen.dp_8)
        recycleFightingTotal!!.addItemDecoration(GridSpacingItemDecoration(1, spacing, true, 0))

        // Each listener looks up the clicked row in a specific adapter field, not in the adapter
        // parameter. That field must be the adapter actually set on this RecyclerView, otherwise
        // position indexes a different list and the wrong player, or an out-of-range index, is
        // used. The field is read when the click happens, not here, so the adapter may be assigned
        // after setupViews, but it must be non-null before the first child click or the !! throws.
        recycleTeamABestBatsman.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)

                // The view parameter is nullable in the library signature; the !! means a null
                // view ends in a NullPointerException rather than being ignored. The image and
                // text ids both lead to the same wagon-wheel screen, so either part of the control
                // works.
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", bestBatsmanAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", bestBatsmanAdapterTeamA!!.data[position].playerName)
                    // teamId is always -1 from every list on this screen; the player is identified
                    // by playerId alone.
                    intent.putExtra("teamId", -1)
                    // isBatsman is true only for the best-batsman and attacking-batsman lists and
                    // false for all bowler lists, including when opening the wagon wheel for a
                    // bowler.
                    intent.putExtra("isBatsman", true)
                    // ball_type and match_inning are read from liveMatchDetail at click time, so
                    // the opened screen gets the values current at that moment, not those present
                    // when the listeners were built.
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    // Tapping the player picture opens the mini profile of that row's player; the
                    // two trailing arguments are always null from this screen.
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, bestBatsmanAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            // Taps on the row itself are ignored; only the child views matched above act.
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Same routing as team A, backed by bestBatsmanAdapterTeamB.
        recycleTeamBBestBatsman.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", bestBatsmanAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", bestBatsmanAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", true)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, bestBatsmanAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Bowler lists add the types-of-wickets screen on top of the wagon wheel and mini profile.
        recycleTeamABestBowler.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", bestBowlerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", bestBowlerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerTypesOfWicketsActivityKt::class.java)
                    intent.putExtra("playerId", bestBowlerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", bestBowlerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, bestBowlerAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Same routing as team A bowlers, backed by bestBowlerAdapterTeamB.
        recycleTeamBBestBowler.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", bestBowlerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", bestBowlerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerTypesOfWicketsActivityKt::class.java)
                    intent.putExtra("playerId", bestBowlerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", bestBowlerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, bestBowlerAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Backed by manageableBowlerAdapterTeamA; the routing matches the best-bowler lists.
        recycleTeamABowlersToAttack.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", manageableBowlerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", manageableBowlerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerTypesOfWicketsActivityKt::class.java)
                    intent.putExtra("playerId", manageableBowlerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", manageableBowlerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, manageableBowlerAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Backed by manageableBowlerAdapterTeamB.
        recycleTeamBBowlersToAttack.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", manageableBowlerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", manageableBowlerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerTypesOfWicketsActivityKt::class.java)
                    intent.putExtra("playerId", manageableBowlerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", manageableBowlerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, manageableBowlerAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }
        })

        // Batting list: wagon wheel with isBatsman true and mini profile, no types-of-wickets
        // branch.
        recycleTeamAAttackingBatsman.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", attackingPlayerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", attackingPlayerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", true)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, attackingPlayerAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Backed by attackingPlayerAdapterTeamB.
        recycleTeamBAttackingBatsman.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", attackingPlayerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", attackingPlayerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", true)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, attackingPlayerAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }
        })

        // Backed by wicketTaikingBowlersAdapterTeamA; same three targets as the other bowler
        // lists.
        recycleTeamAWicketTackingBowlers.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", wicketTaikingBowlersAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", wicketTaikingBowlersAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(
                            this@LiveMatchInsightsActivityKt,
                            PlayerTypesOfWicketsActivityKt::class.java
                    )
                    intent.putExtra("playerId", wicketTaikingBowlersAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", wicketTaikingBowlersAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)

                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, wicketTaikingBowlersAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Backed by wicketTaikingBowlersAdapterTeamB.
        recycleTeamBWicketTackingBowlers.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", wicketTaikingBowlersAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", wicketTaikingBowlersAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(
                            this@LiveMatchInsightsActivityKt,
                            PlayerTypesOfWicketsActivityKt::class.java
                    )
                    intent.putExtra("playerId", wicketTaikingBowlersAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", wicketTaikingBowlersAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, wicketTaikingBowlersAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })
    }

    var bowlerAnalysisFragment2: MatchBowlerAnalysisFragmentKt? = null

}
