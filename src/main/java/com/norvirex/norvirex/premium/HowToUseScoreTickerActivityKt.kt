/*
 * Shows a screen explaining how to use a score ticker for one match, filling its texts, links and
 * button labels from a server response. On creation it reads the match id, theme and flags from
 * the intent, requests the screen data and wires click handlers. Copy buttons put the embed or
 * admin link on the clipboard, and share buttons open a share bottom sheet carrying that link. The
 * Add button sends an entered YouTube link for the match. The streaming button either returns
 * RESULT_OK to the caller or, after confirmation, asks the server to start streaming.
 * readIntentExtras must run before fetchHowToUseData, because the request sends matchId, themeType
 * and afterSelectionScreenFlag.
 */
package com.norvirex.norvirex.premium

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.ClipboardManager
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import org.json.JSONException

class HowToUseScoreTickerActivityKt : BaseActivity() {
    /**
     * Holds only the progress dialog of fetchHowToUseData; the other two requests keep their
     * progress dialogs in local values.
     */
    internal var dialog: Dialog? = null
    /**
     * Stays -1 when the intent has no "match_id" extra, and is then sent as -1 in every request.
     */
    var matchId = -1
    /**
     * A value of 3 makes the streaming button close the screen with RESULT_OK instead of starting
     * a stream; the value is also sent when fetching the screen data.
     */
    var afterSelectionScreenFlag = 0
    /**
     * Filled from the "afterPaymentScreen" extra and sent as is_after_purchase_plan when streaming
     * starts.
     */
    var isAfterPurchasePlan = 0
    /**
     * Stays "-1" when no "tickerTheme" extra is given; it is sent both to the data request and as
     * theme_type when streaming starts.
     */
    var themeType = "-1"
    var isSave = false
    internal lateinit var shareView: View
    /**
     * Set to the link of whichever share button was tapped last; each tap overwrites it.
     */
    private var shareText: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use_score_ticker)
        title = getString(R.string.how_to_user_score_ticker)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The intent values are read first so that the request below carries them rather than the
        // field defaults.
        readIntentExtras()
        fetchHowToUseData()
        // Listeners are bound after setContentView, because every handler looks up views from that
        // layout.
        bindClickListeners()
    }

    /**
     * Back closes the screen through finish() without setting a result.
     */
    override fun onBackPressed() {
        finish()
    }

    fun bindClickListeners() {
        findViewById<TextView>(R.id.tvEmbedCopy).setOnClickListener {
            try {
                // Below API 11 the older text clipboard is used and no success bar appears; any
                // exception on either branch is swallowed, so a failed copy gives no feedback.
                if (Build.VERSION.SDK_INT < 11) {
                    val clipboard =
                            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.text = findViewById<TextView>(R.id.tvEmbedLink).text.toString()
                } else {
                    val clipboard =
                            getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    val clip = ClipData.newPlainText("Copied", findViewById<TextView>(R.id.tvEmbedLink).text.toString())
                    clipboard.setPrimaryClip(clip)
                    showBottomSuccessBar(this, "", "Copied")
                }
            } catch (ex: Exception) {
            }
        }

        // Same flow as the embed copy, applied to the admin link.
        findViewById<TextView>(R.id.tvAdminCopy).setOnClickListener {
            try {
                if (Build.VERSION.SDK_INT < 11) {
                    val clipboard =
                            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.text = findViewById<TextView>(R.id.tvAdminLink).text.toString()
                } else {
                    val clipboard =
                            getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    val clip = ClipData.newPlainText("Copied", findViewById<TextView>(R.id.tvAdminLink).text.toString())
                    clipboard.setPrimaryClip(clip)
                    showBottomSuccessBar(this, "", "Copied")
                }
            } catch (ex: Exception) {
            }
        }

        // Shares whatever tvEmbedLink shows at tap time: the server URL once fetchHowToUseData has
        // filled it, otherwise the layout's own text.
        findViewById<Button>(R.id.btnEmbedShare).setOnClickListener {
            shareText = findViewById<TextView>(R.id.tvEmbedLink).text.toString()

            val bottomSheetFragment = ShareBottomSheetFragment.newInstance(null)
            val bundle = Bundle()
            bundle.putString("extra_share_type", "text/plain")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", shareText)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", "Player Scan Tag")
            bundle.putString("extra_share_content_name", "")
            bottomSheetFragment.arguments = bundle
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        }

        // Builds the same bundle as the embed share, including the "Player Scan Tag" content type,
        // but takes its text from tvAdminLink.
        findViewById<Button>(R.id.btnAdminShare).setOnClickListener {
            shareText = findViewById<TextView>(R.id.tvAdminLink).text.toString()

            val bottomSheetFragment = ShareBottomSheetFragment.newInstance(null)
            val bundle = Bundle()
            bundle.putString("extra_share_type", "text/plain")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", shareText)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", "Player Scan Tag")
            bundle.putString("extra_share_content_name", "")
            bottomSheetFragment.arguments = bundle
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        }

        // The server is called only when Utils.isValidUrl accepts the entered text; otherwise an
        // error bar is shown and nothing is sent.
        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            if (Utils.isValidUrl(findViewById<EditText>(R.id.edtYoutubeLink).text.toString())) {
                updateYoutubeVideoWithMatch()
            } else {
                showBottomErrorBar(this, "Enter valid youtube link")
            }
        }

        findViewById<Button>(R.id.btnStartStreaming).setOnClickListener {
            // With flag 3 the caller gets RESULT_OK at once; any other value asks for
            // confirmation, and only a click on the view with id btnAction goes on to
            // startTickerStreaming.
            if (afterSelectionScreenFlag == 3) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Utils.showAlertNew(this,
                        getString(R.string.link_score_ticker), getString(R.string.ticket_map_warning), "", false, 3, getString(R.string.yes_lets_do_it), getString(R.string.no_take_me_back), View.OnClickListener {
                    if (it.id == com.norvirex.stpl.R.id.btnAction) {
                        startTickerStreaming()
                    }
                }, false)
            }
        }
    }

    /**
     * The progress dialog goes into the dialog field and is hidden when the callback runs, whether
     * the call succeeds or fails.
     */
    fun fetchHowToUseData() {
        val apiCall = NorviRex.apiClient.getHowToUseTickerData(Utils.udid(this),
                NorviRex.getApp().accessToken, matchId, themeType, afterSelectionScreenFlag)
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get-power-pramote-data", apiCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                Utils.hideProgress(dialog)
                // On error the server message is shown and every view keeps its layout text.
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@HowToUseScoreTickerActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                Logger.d(baseResponse)
                // When the response is null nothing is filled in.
                baseResponse?.apply {
                    val json = baseResponse.jsonObject
                    // Missing keys come back from optString as empty strings, so a label whose key
                    // is absent is cleared rather than left as in the layout.
                    val embedLink = json.optJSONObject("embed_link_section")
                    findViewById<Button>(R.id.btnStartStreaming).text = json.optString("button_text")
                    findViewById<TextView>(R.id.tvAddYouTubeLinkNote).text = json.optString("note")

                    // A missing section is skipped as a whole, so its views keep their layout
                    // text.
                    if (embedLink != null) {
                        findViewById<TextView>(R.id.tvEmbedDescription).text = Html.fromHtml(embedLink.optString("title"))
                        findViewById<TextView>(R.id.tvEmbedLink).text = embedLink.optString("url")
                        findViewById<TextView>(R.id.tvEmbedCopy).text = embedLink.optString("primary_button_text")
                        findViewById<Button>(R.id.btnEmbedShare).text = embedLink.optString("secondary_button_text")
                    }
                    val adminSection = json.optJSONObject("admin_section")
                    if (adminSection != null) {
                        findViewById<TextView>(R.id.tvAdminDescription).text = Html.fromHtml(adminSection.optString("title"))
                        findViewById<TextView>(R.id.tvAdminLink).text = adminSection.optString("url")
                        findViewById<TextView>(R.id.tvAdminCopy).text = adminSection.optString("primary_button_text")
                        findViewById<Button>(R.id.btnAdminShare).text = adminSection.optString("secondary_button_text")
                    }

                    val youtubeLinkSection = json.optJSONObject("youtube_link_section")
                    if (youtubeLinkSection != null) {
                        findViewById<TextView>(R.id.tvAddYouTubeLinkTitle).text = youtubeLinkSection.optString("title")
                        findViewById<TextView>(R.id.tvAddYouTubeLinkDescription).text = Html.fromHtml(youtubeLinkSection.optString("description"))
                        findViewById<Button>(R.id.btnAdd).text = youtubeLinkSection.optString("primary_button_text")
                        // The field is prefilled with the stored URL, so pressing Add without
                        // editing sends that same URL again.
                        findViewById<EditText>(R.id.edtYoutubeLink).setText(youtubeLinkSection.optString("url"))
                    }
                }
            }
        })
    }

    /**
     * Inflates a shared menu and hides both its share and language items, so this screen shows
     * neither.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_hindi, menu)
        val actionToggleSpeaker = menu.findItem(R.id.action_share)
        val actionToggleHand = menu.findItem(R.id.action_lang)
        actionToggleSpeaker.isVisible = false
        actionToggleHand.isVisible = false


        return super.onPrepareOptionsMenu(menu)
    }


    /**
     * Home closes the screen; action_share is consumed with no action, since the menu already
     * hides it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_share -> {
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each field changes only when its key exists; hasExtra being true means extras is non-null,
     * which the !! calls rely on.
     */
    fun readIntentExtras() {
        if (intent.hasExtra("tickerTheme")) {
            // If the stored value is not a String, getString returns null and toString turns it
            // into the text "null".
            themeType = intent.extras?.getString("tickerTheme").toString()
        }
        if (intent.hasExtra("match_id")) {
            matchId = intent.extras?.getInt("match_id", -1)!!
        }
        if (intent.hasExtra("afterSelectionScreenFlag")) {
            afterSelectionScreenFlag = intent.extras?.getInt("afterSelectionScreenFlag", 0)!!
        }
        if (intent.hasExtra("afterPaymentScreen")) {
            isAfterPurchasePlan = intent.extras?.getInt("afterPaymentScreen", 0)!!
        }
    }

    /**
     * Sends matchId, is_after_purchase_plan and theme_type as a JSON body; on success an alert
     * whose btnAction button returns RESULT_OK and closes the screen.
     */
    fun startTickerStreaming() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("matchId", matchId)
        jsonObject.addProperty("is_after_purchase_plan", isAfterPurchasePlan)
        jsonObject.addProperty("theme_type", themeType)
        val apiCall = NorviRex.apiClient.startTickerStreaming(Utils.udid(this), NorviRex.getApp().accessToken, jsonObject)
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updateYoutubeVideoWithMatch", apiCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    showBottomErrorBar(this@HowToUseScoreTickerActivityKt, err.message)
                    Logger.d(" updateYoutubeVideoWithMatcherr $err")
                    return
                }
                Logger.d("updateYoutubeVideoWithMatch$response")
                try {
                    Utils.showAlertNew(this@HowToUseScoreTickerActivityKt, "", getString(R.string.ticker_start_streaming_success_msg), "", false, 2, getString(R.string.btn_ok), "", View.OnClickListener {
                        if (it.id == com.norvirex.stpl.R.id.btnAction) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Sends the edit text as youtube_url, with matchId passed separately to the API call, then
     * shows the server's "message" field; when the response is null, json?.optString yields null
     * and toString shows the text "null".
     */
    fun updateYoutubeVideoWithMatch() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("youtube_url", findViewById<EditText>(R.id.edtYoutubeLink).text.toString())
        val apiCall = NorviRex.apiClient.updateYoutubeVideoWithMatch(Utils.udid(this), NorviRex.getApp().accessToken, matchId, jsonObject)
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updateYoutubeVideoWithMatch", apiCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    showBottomErrorBar(this@HowToUseScoreTickerActivityKt, err.message)
                    Logger.d(" updateYoutubeVideoWithMatcherr $err")
                    return
                }
                val json = response?.jsonObject
                Logger.d("updateYoutubeVideoWithMatch$response")
                try {
                    showBottomSuccessBar(this@HowToUseScoreTickerActivityKt, json?.optString("message").toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Utils.hideProgress(dialog)
            }
        })
    }
}
