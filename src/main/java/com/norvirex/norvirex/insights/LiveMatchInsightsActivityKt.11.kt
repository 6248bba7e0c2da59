package com.norvirex.norvirex.insights

import android.Manifest
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.scorecard.FloatingViewService
import com.norvirex.norvirex.scorecard.MatchScoreNotificationService
import com.google.android.material.tabs.TabLayout

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {
    var matchId = 0

    var lastFilterType: String? = ""
    var helpImageView: SquaredImageView? = null

    var batsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    var bowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    var bowlerAnalysisFragment2: MatchBowlerAnalysisFragmentKt? = null

    lateinit var mMessageReceiver: MessageBroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_match_insights)
        FirebaseHelper.getInstance(this)
        title = getString(R.string.title_match_insight, "(Live)")
        supportActionBar!!.elevation = 0F
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // matchId is 0 when the extra is missing, and that value is sent to every live insights
        // request.
        matchId = intent.getIntExtra("match_id", 0)

        mMessageReceiver = MessageBroadcastReceiver()

        // Plain tab layouts replace the top cards on this live screen, and their backgrounds are
        // made transparent.
        findViewById<CardView>(R.id.cardTop).visibility = View.GONE
        findViewById<TabLayout>(R.id.topTabLayout).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.topTabLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))

        findViewById<CardView>(R.id.cardTopBowling).visibility = View.GONE
        findViewById<TabLayout>(R.id.topBowlingTabLayout).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.topBowlingTabLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))

        setupViews()
        setupInsightsLayouts()

        // Without this extra, lastFilterType stays an empty string and is logged as the source.
        if (intent.hasExtra("pro_from_tag")) {
            val bundle = intent.extras
            lastFilterType = bundle!!.getString("pro_from_tag")
        }

        // Analytics failures are printed and ignored so they never block loading the insights.
        try {
            FirebaseHelper.getInstance(this).logEvent("pro_live_match_insights_activity", "matchId", matchId.toString(), "source", lastFilterType)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setupQuickInsights()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)
        val searchMenuItem = menu.findItem(R.id.action_filter)
        val searchMenuItem1 = menu.findItem(R.id.action_search)
        val searchMenuItem2 = menu.findItem(R.id.action_info)
        // Only the info action is shown; filter and search are hidden here.
        searchMenuItem.isVisible = false
        searchMenuItem1.isVisible = false
        searchMenuItem2.isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // RESULT_OK is set before going back so the caller receives it; the item still reaches
            // super afterwards.
            android.R.id.home -> {
                setResult(RESULT_OK)
                onBackPressed()
            }
            R.id.action_info -> {
                showInfoDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the insights topic is dropped while the floating score view or score notification
     * service runs, so those keep their live MQTT connection. With neither running, the connection
     * is closed entirely.
     */
    override fun onPause() {
        // Errors while leaving the screen are printed and swallowed so pausing always completes.
        try {
            super.onPause()
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            localBroadcastManager.unregisterReceiver(mMessageReceiver)
            if (Utils.isServiceRunning(this, FloatingViewService::class.java) || Utils.isServiceRunning(this, MatchScoreNotificationService::class.java)) {
                NorviRex.getApp().unSubscribeInsights()
            } else {
                NorviRex.getApp().disconnectMqtt(false)
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request 102 is for storage write access; sharing goes ahead only when it is granted and
        // a view to share exists.
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (shareView == null) {
                    showBottomErrorBar(this, getString(R.string.something_wrong))
                } else {
                    shareLiveInsights()
                }
            } else {
                // On denial the insight icons are shown again before the error appears.
                setInsightIconsVisibility(true)
                showBottomErrorBar(this, getString(R.string.permission_not_granted))
            }
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            // Registered here and unregistered in onPause, so MQTT broadcasts only reach this
            // screen while it is in the foreground.
            localBroadcastManager.registerReceiver(mMessageReceiver, IntentFilter("intent_filter_mqtt_data"))
            // Subscribe to the live insights shortly after the screen comes back
            Handler().postDelayed({ subscribeMatchInsights(this) }, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTooltipHidden(view: Tooltip.TooltipView?) {
        helpImageView?.setImageResource(R.drawable.help_gray_18)
        // Cleared so a later tooltip only recolours the icon that opened it.
        helpImageView = null
    }

    override fun onTooltipShown(view: Tooltip.TooltipView?) {
        helpImageView?.setImageResource(R.drawable.ic_help_green_18)
    }

    fun getSuggestedBowlingOrderData() {
        val pDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_live_suggested_bowling_order_insights", NorviRex.apiClient.getLiveSuggestedBowlingOrder(Utils.udid(this), NorviRex.getApp().accessToken, matchId), SuggestedBowlingOrderCallback(pDialog, this))
    }

    fun getTargetScore() {
        val pDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_target_score", NorviRex.apiClient.getLiveTargetScore(Utils.udid(this), NorviRex.getApp().accessToken, matchId), TargetScoreCallback(pDialog, this))
    }

    fun showInfoDialog() {
        Utils.showAlertNew(this, getString(R.string.menu_match_insight), getString(R.string.info_match_insights), "", true, 4, getString(R.string.btn_ok), "", null, false)
    }
}
