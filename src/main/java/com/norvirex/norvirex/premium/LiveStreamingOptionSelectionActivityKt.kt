/*
 * Shows the live-stream and score-ticker options for one match and sends the user to the screen
 * that each choice needs. When the activity is created, it reads the match id from the launching
 * intent and requests the options from the API. The parsed options fill a RecyclerView, and the
 * click listener looks up the tapped option by position in that same list and routes it by its
 * type. Each follow-up screen is started for a result, and an OK result is handed back to this
 * activity's caller before it finishes. Stopping the activity cancels the options request by its
 * call tag.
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
import android.widget.LinearLayout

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
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.LiveStreamOptionSelectionModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.util.ArrayList

import org.json.JSONException

class LiveStreamingOptionSelectionActivityKt: BaseActivity() {
    var dialog: Dialog? = null
    var liveStreamOptionSelectionAdapterKt: LiveStreamOptionSelectionAdapterKt? = null
    /**
     * Request codes tell onActivityResult which child screen returned, although all three
     * currently forward the result the same way.
     */
    private val requestLiveStream = 1
    private val requestScoreTicker = 2
    private val requestTickerTheme = 3
    /**
     * The value stays at -1 when the intent has no match_id extra, and it is sent to the API
     * unchanged.
     */
    var matchId = -1
    /**
     * This list is replaced by each parsed response, and the click listener indexes into it by
     * adapter position.
     */
    private var options: ArrayList<LiveStreamOptionSelectionModel>? = ArrayList()
    var source=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shares the plan-list layout, and setupViews hides the parts of it that this screen does
        // not use.
        setContentView(R.layout.activity_market_post_plans)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        setupViews()
        setupItemClickListener()
    }

    fun setupItemClickListener() {
        // A type other than LIVE_STREAM or SCORE_TICKER, including a null type, matches neither
        // branch, so the tap does nothing.
        findViewById<RecyclerView>(R.id.rvPostPlans).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (options?.get(position)?.type.equals("LIVE_STREAM")) {
                    onLiveStreamOptionSelected(options?.get(position))
                } else if (options?.get(position)?.type.equals("SCORE_TICKER")) {
                    onScoreTickerOptionSelected(options?.get(position))
                }
            }
        })
    }

    fun fetchLiveStreamingOptions() {
        // The dialog is kept in a field so that the callback can hide it on both the error path
        // and the success path.
        dialog = Utils.showProgress(this@LiveStreamingOptionSelectionActivityKt, true)
        val callLiveStreamOption = NorviRex.apiClient.getLiveStreamingOptionsData(Utils.udid(this), NorviRex.getApp().accessToken, matchId)
        // This tag must match the one passed to cancelCall in onStop.
        ApiCallManager.enqueue("getLiveStreamingOptionsData", callLiveStreamOption, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    return
                }
                Utils.hideProgress(dialog)
                val jsonObject = response!!.jsonObject
                Logger.d("getLiveStreamingOptionsData $jsonObject")
                try {
                    val optionsArray = jsonObject.optJSONArray("options")
                    // The button text is set from the response even when the options array is
                    // absent.
                    findViewById<Button>(R.id.btnNext).text = jsonObject.optString("button_text")
                    if (optionsArray != null) {
                        val gson = Gson()
                        val type = object : TypeToken<ArrayList<LiveStreamOptionSelectionModel>>() {}.type
                        options = gson.fromJson<Any>(optionsArray.toString(), type) as ArrayList<LiveStreamOptionSelectionModel>
                        // Only the first response that contains options creates and attaches the
                        // adapter, and it is built from that response's list.
                        if (liveStreamOptionSelectionAdapterKt == null) {
                            liveStreamOptionSelectionAdapterKt = LiveStreamOptionSelectionAdapterKt(R.layout.raw_live_stream_option_selection, options!!)
                            findViewById<RecyclerView>(R.id.rvPostPlans).adapter = liveStreamOptionSelectionAdapterKt
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun setupViews() {
        findViewById<RecyclerView>(R.id.rvPostPlans).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<Button>(R.id.btnCancel).visibility = View.GONE

        // getInt falls back to -1 if the extra is present but is not an int.
        if (intent != null && intent.hasExtra("match_id")) {
            matchId = intent.extras!!.getInt("match_id", -1)
        }

        title = getString(R.string.live_streaming_option_title)

        findViewById<TextView>(R.id.tvNote).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layBottom).visibility = View.GONE

        // The fetch starts before source is read, but source is only used by the analytics event
        // below.
        fetchLiveStreamingOptions()
        if (intent.hasExtra("isFromSource")){
            source =intent.extras?.getString("isFromSource").toString()
        }
        // Any exception thrown while building or logging the event is caught and printed, so a
        // failed analytics call does not stop the screen from setting up.
        try {
            FirebaseHelper.getInstance(this).logEvent("ch_live_stream_options", "matchid", matchId.toString(),"source",source,
                "userid",NorviRex.getApp().currentUser.userId.toString())
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * Handle live streaming selected option
     * after payment transaction id is received then start live stream
     */
    fun onLiveStreamOptionSelected(selectedOption: LiveStreamOptionSelectionModel?) {
        // With flag 3 no further screen opens: the option's transaction id and a start-streaming
        // flag go back to the caller as RESULT_OK.
        if (selectedOption != null && selectedOption.afterSelectionScreenFlag == 3) {
            val resultIntent = Intent()
            resultIntent.putExtra("extra_transaction_id", selectedOption.streamingPaidTransactionId)
            resultIntent.putExtra("extra_is_start_streaming", true)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
            return
        }
        val intent: Intent
        intent = Intent(this, LiveStreamLandingActivityKtV1::class.java)
        // Copying the caller's extras forwards match_id and the other values to the next screen.
        val bundle = this.intent.extras
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // Flag 1 opens the landing screen in plan-select mode, and other flags open it normally.
        if (selectedOption != null && selectedOption.afterSelectionScreenFlag == 1) {
            intent.putExtra("is_plan_select_mode", true)
        }
        intent.putExtra("isFromSource", "LIVE_STREAM_OPTION")
        startActivityForResult(intent, requestLiveStream)
        Utils.activityChangeAnimationSlide(this, true)
    }

    /**
     * Handle score ticker selected option
     */
    fun onScoreTickerOptionSelected(selectedOption: LiveStreamOptionSelectionModel?) {
        val intent: Intent
        // Flags 0 and 1 open the ticker landing screen, and flag 2 opens theme selection. A null
        // option or any other flag falls through to the how-to screen, so flag 5, for example,
        // ends up there with the theme and flag attached as extras.
        if ((selectedOption != null && selectedOption.afterSelectionScreenFlag == 0) || (selectedOption != null && selectedOption.afterSelectionScreenFlag == 1)) {
            intent = Intent(this, ScoreTickerLandingActivityKtV1::class.java)
            val bundle = this.intent.extras
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            // The earlier null check makes this non-null assertion hold.
            if (selectedOption!!.afterSelectionScreenFlag == 1) {
                intent.putExtra("is_plan_select_mode", true)
            }
            startActivityForResult(intent, requestScoreTicker)
            Utils.activityChangeAnimationSlide(this, true)
            return
        }else if (selectedOption != null && selectedOption.afterSelectionScreenFlag == 2) {
            intent = Intent(this, ScoreTickerThemeSelectionActivityKt::class.java)
            val bundle = this.intent.extras
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            startActivityForResult(intent, requestTickerTheme)
            Utils.activityChangeAnimationSlide(this, true)
            return
        }
        else {
            // Only this fallback path reaches the extras code below, which also reuses the theme
            // request code.
            intent = Intent(this, HowToUseScoreTickerActivityKt::class.java)
        }
        val bundle = this.intent.extras
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        intent.putExtra("tickerTheme", selectedOption?.themeType)
        intent.putExtra("afterSelectionScreenFlag", selectedOption?.afterSelectionScreenFlag)

        startActivityForResult(intent, requestTickerTheme)

        Utils.activityChangeAnimationSlide(this, true)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result other than OK, for example after the user backs out, keeps this screen open so
        // another option can be chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestLiveStream) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == requestScoreTicker) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == requestTickerTheme) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * Finishes through the slide animation helper without calling super.
     */
    override fun onBackPressed() {
        Utils.finishActivitySlide(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up button takes the same exit path as back, and super is still called
            // afterwards.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Because the fetch is started only from onCreate, returning to this screen after onStop
        // does not request the options again.
        ApiCallManager.cancelCall("getLiveStreamingOptionsData")
    }

    /**
     * The title assignment in setupViews arrives here, and the font span covers the whole title
     * whenever an action bar is present.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val mTitle = SpannableString(title)
            val typeface = TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
            mTitle.setSpan(typeface, 0, mTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = mTitle
            Utils.findTextViewTitle(mTitle.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }
}
