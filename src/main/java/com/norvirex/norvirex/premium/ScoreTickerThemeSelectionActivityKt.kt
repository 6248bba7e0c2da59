/*
 * Loads the score ticker themes for one match from the API, shows them as a single-choice list,
 * and passes the chosen theme's type on to HowToUseScoreTickerActivityKt. The flow starts in
 * onCreate: initViews reads "match_id", sets the title and calls fetchThemes. The response is
 * parsed into themeOptions, and an adapter is built from that list with the first row preselected.
 * Row taps move the adapter's selection. Next starts the following screen for a result, and an OK
 * result is handed back to this screen's caller before the screen closes. The API request is
 * tagged, and onStop cancels it by that tag.
 */
package com.norvirex.norvirex.premium

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.LiveStreamOptionSelectionModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import org.json.JSONException

class ScoreTickerThemeSelectionActivityKt : BaseActivity() {
    /**
     * Stays null until the first successful response, so Next and row taps do nothing before then.
     */
    var tickerThemeSelectionAdapterKt: TickerThemeSelectionAdapterKt?=null
    /**
     * The adapter is built from this same list, so an adapter position indexes straight into it
     * when Next reads the chosen type.
     */
    private var themeOptions: ArrayList<LiveStreamOptionSelectionModel>? = ArrayList()
    /**
     * Keeps -1 when the intent has no "match_id", and that value is still sent to the API.
     */
    var matchId = -1
    var dialog: Dialog?=null
    /**
     * Matched in onActivityResult to recognise the reply from the next screen.
     */
    private val requestCode = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_post_plans)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        initViews()
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item!!)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.btnNext).setOnClickListener { onNextClicked(it) }
        // Taps are caught by a touch listener on the RecyclerView, not by the adapter, and the
        // position is forwarded so the adapter can redraw its selection.
        findViewById<RecyclerView>(R.id.rvPostPlans).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                tickerThemeSelectionAdapterKt?.onItemSelect(position)
            }
        })
    }

    private fun onNextClicked(it: View?) {
        // The -1 fallback blocks navigation while the adapter is still null. For example, a
        // selectedIndex of 2 sends the type of themeOptions[2].
        if (tickerThemeSelectionAdapterKt?.selectedIndex ?: -1 > -1) {
            val intent = Intent(this, HowToUseScoreTickerActivityKt::class.java)
            // All incoming extras are copied so that match_id and anything else the caller sent
            // also reach the next screen.
            val extras = getIntent().extras
            if (extras != null) {
                intent.putExtras(extras)
            }
            intent.putExtra("tickerTheme", themeOptions?.get(tickerThemeSelectionAdapterKt!!.selectedIndex)?.type)
            // Started for a result so that onActivityResult can close this screen when the next
            // one finishes with OK.
            startActivityForResult(intent, requestCode)
            Utils.activityChangeAnimationSlide(this, true)
        }
    }


    private fun fetchThemes() {
        // Kept in a field so that both the success branch and the error branch of the callback can
        // hide it.
        dialog = Utils.showProgress(this, true)
        // This tag string must match the one passed to cancelCall in onStop.
        ApiCallManager.enqueue("getLiveStreamingOptionsData", NorviRex.apiClient.getTicketStreamingThemeData(Utils.udid(this),
            NorviRex.getApp().accessToken, matchId), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                if (error == null) {
                    Utils.hideProgress(dialog)
                    val jo = baseResponse!!.jsonObject
                    Logger.d("getLiveStreamingOptionsData $jo")

                    try {
                        // optJSONArray returns null when "theme_data" is missing or is not an
                        // array, and then the list and adapter stay as they are. optString returns
                        // an empty note when "note" is missing.
                        val jsonArray = jo.optJSONArray("theme_data")
                        findViewById<TextView>(R.id.tvNote).text=jo.optString("note")
                        if (jsonArray != null) {
                            val gson = Gson()
                            // The TypeToken keeps the generic element type, so Gson builds
                            // LiveStreamOptionSelectionModel objects and not plain maps.
                            val type = object : TypeToken<ArrayList<LiveStreamOptionSelectionModel>>() {}.type
                            themeOptions = gson.fromJson<Any>(jsonArray.toString(), type) as ArrayList<LiveStreamOptionSelectionModel>
                            // The adapter is only created on the first success, with index 0
                            // preselected so Next works at once.
                            if (tickerThemeSelectionAdapterKt == null) {
                                tickerThemeSelectionAdapterKt = TickerThemeSelectionAdapterKt(R.layout.raw_ticker_theme_selection, themeOptions!!)
                                tickerThemeSelectionAdapterKt?.selectedIndex = 0
                                findViewById<RecyclerView>(R.id.rvPostPlans).adapter = tickerThemeSelectionAdapterKt
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    Utils.hideProgress(dialog)
                    Logger.d("err $error")
                    var msg = error.message
                    showBottomErrorBar(this@ScoreTickerThemeSelectionActivityKt, msg)
                }
            }
        })
    }


    /**
     * inits views
     */
    private fun initViews() {
        findViewById<RecyclerView>(R.id.rvPostPlans).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<Button>(R.id.btnCancel).visibility=View.GONE
        // getInt falls back to -1 if the value under "match_id" is not an int.
        if (getIntent() != null && getIntent().hasExtra("match_id")) {
            val intent = getIntent().extras
            matchId = intent!!.getInt("match_id", -1)
        }
        // Assigning title goes through the overridden setTitle below.
        title = getString(R.string.select_ticker_theme_title)
        fetchThemes()
    }


    /**
     * Applies the custom font span over the whole title, from 0 to its length. Without an action
     * bar, the platform title is set unchanged.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    override fun onBackPressed() {
        // Closes through the slide-animation helper instead of the default back handling; the Up
        // button also ends up here.
        Utils.finishActivitySlide(this)
    }

    override fun onStop() {
        super.onStop()
        // Cancels the theme request by the same tag it was enqueued with.
        ApiCallManager.cancelCall("getLiveStreamingOptionsData")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match. The OK result and its data are passed back to this screen's
        // caller, so the whole flow closes in one step.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            setResult(Activity.RESULT_OK,data)
            finish()
        }
    }
}
