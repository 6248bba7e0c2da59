/*
 * Shows a premium-feature landing screen whose text, cards, example photos and plans are fetched
 * from the server for the feature type passed in the intent, with a menu toggle that refetches the
 * same page in English or Hindi. onCreate reads the type, hands the two ticker/streaming types off
 * to their own landing screens and finishes, and otherwise shows the spinner and calls
 * loadPremiumFeature. That method dispatches to one loader per type. Each loader's callback parses
 * the JSON into premiumFeatureDetailsData, which setData and contactHelpline then read. For the
 * white-label type, the plan list and the feature grid share one selected index, which every tap
 * handler pushes to both adapters. Leaving the screen goes through onBackPressed, which may show a
 * notification opt-in dialog before finishing with RESULT_OK.
 */
package com.norvirex.norvirex.premium

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.ContactUsActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.NewsDetailActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Content
import com.norvirex.norvirex.model.PremiumFeatureDetailsData
import com.norvirex.norvirex.scorecard.LiveStreamFeatureAdapter
import com.norvirex.norvirex.scorecard.ScoreBoardActivity
import com.norvirex.norvirex.tournament.TournamentMatchesActivity
import com.norvirex.norvirex.user.adapter.ProPlanAdapter
import com.norvirex.norvirex.user.adapter.YourAppPlanGridAdapter
import com.norvirex.stpl.R
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_premium_feature.*

class PremiumFeatureActivity : BaseActivity() {
    internal var dialog: Dialog? = null
    // The last successfully parsed server response, null until the first callback succeeds. Each
    // language toggle replaces it, and both setData and contactHelpline read from it.
    internal var premiumFeatureDetailsData: PremiumFeatureDetailsData? = null
    // True once the page has been requested with "hn". The language menu item then offers English,
    // and the next toggle requests "en" again.
    internal var isHindi: Boolean = false
    internal var textView: TextView? = null
    // Only assigned by loadYourApp when the response has both plans and a features list, so the
    // click handlers reach it through safe calls.
    var proPlanFeaturesGridAdapter: YourAppPlanGridAdapter? = null
    internal var planAdapter: ProPlanAdapter? = null
    // The default is overwritten in onCreate by the PREMIUM_FEATURE_TYPE extra, which may be null.
    // A null or empty value makes loadPremiumFeature return before any request.
    private var featureType: String? = "SUPER_SPONSOR"
    private val contactType = 2

    /**
     * Show notification opt in dialog
     */
    fun showNotificationNudge() {
        // Both buttons end the screen with RESULT_OK, so the dialog replaces the normal back
        // behaviour rather than returning to the page.
        Utils.ShowPermissionAlertCustom(this, R.drawable.ic_notification_nudge,
            getString(R.string.get_notified),
            getString(R.string.notification_nudge_msg_from_premium),
            getString(R.string.sure),
            getString(R.string.not_now),
            { view ->
                when (view.id) {
                    // Declining stores the current time under the nudge key in APP_PREF.
                    R.id.btnNegative -> {
                        PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                            .putLong("key_last_notification_dialog_nudge_time", System.currentTimeMillis())
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    // Accepting opens the system notification settings, finishes, and only then
                    // logs the analytics event.
                    R.id.btnPositive -> {
                        Utils.startNotiSettingsScreen(this)
                        setResult(Activity.RESULT_OK)
                        finish()

                        // An analytics failure is printed and swallowed, so it cannot undo the
                        // finish already requested.
                        try {
                            FirebaseHelper.getInstance(this).logEvent("turn_on_noti_comments")
                        } catch(e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    // Both the hardware back key and the toolbar home button (via onOptionsItemSelected) arrive
    // here. When Utils.isNotificationNudge says a nudge is due, finishing is left to the dialog's
    // buttons.
    override fun onBackPressed() {
        if (Utils.isNotificationNudge(this)) {
            showNotificationNudge()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_feature)

        // Window.statusBarColor exists only from API 21, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#96352B")
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The String?.equals(other, ignoreCase) extension accepts a null receiver and returns
        // false, so a missing extra falls through the redirect checks below without throwing.
        featureType = intent.getStringExtra("PREMIUM_FEATURE_TYPE")

        // LIVE_STREAMING and SCORE_TICKER (any letter case) open their own landing screens and
        // close this one. The return skips the network load and listener binding for an activity
        // that is already finishing.
        when {
            featureType.equals("LIVE_STREAMING", true) -> {
                val intent = Intent(this, LiveStreamLandingActivityKtV1::class.java)
                intent.putExtra("match_id", -1)
                intent.putExtra("overs", 0)
                intent.putExtra("isFromSource", "PREMIUM_FEATURE")
                intent.putExtra("current_inning", 1)
                startActivity(intent)
                finish()
                return
            }
            featureType.equals("SCORE_TICKER", true) -> {
                val intent = Intent(this, ScoreTickerLandingActivityKtV1::class.java)
                intent.putExtra("match_id", -1)
                intent.putExtra("overs", 0)
                intent.putExtra("current_inning", 1)
                startActivity(intent)
                finish()
                return
            }
        }

        // The first request is always English, matching isHindi's initial false.
        loadPremiumFeature("en")
        // Forces onCreateOptionsMenu to run so the language item is shown.
        invalidateOptionsMenu()

        // Listeners are attached before the response arrives. The plan handlers tolerate this
        // because both adapters are still null at that point.
        bindListeners()
    }


    // Uses the shared Hindi menu but hides its share item and always shows the language item.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_hindi, menu)

        val mnuShareItem: MenuItem = menu.findItem(R.id.action_share)
        val langItem: MenuItem = menu.findItem(R.id.action_lang)

        mnuShareItem.isVisible = false
        langItem.isVisible = true

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return when (id) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            // The item's title always names the language the next tap switches to, while isHindi
            // records the one currently loaded.
            R.id.action_lang -> {
                if (!isHindi) {
                    isHindi = true
                    item.title = getString(R.string.english)
                    loadPremiumFeature("hn")
                } else {
                    isHindi = false
                    // The !! throws if Utils.getUnderLineText returns null.
                    item.title = Utils.getUnderLineText(
                        this@PremiumFeatureActivity, getString(R.string.hindi),
                        getString(R.string.hindi)
                    )!!
                    loadPremiumFeature("en")
                }

                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Open a WhatsApp chat with the helpline, or the contact us screen if that is not possible
     */
    fun contactHelpline() {
        // Both values are null if no response has been parsed yet; they are passed on unchanged.
        val whatsAppMessage = premiumFeatureDetailsData?.premiumFeaturesContactUsSection?.whatsAppContactMessage
        val number = premiumFeatureDetailsData?.premiumFeaturesContactUsSection?.whatsAppContactNumber

        // When Utils.startShareWhatsAppStatus reports that it could not open the chat, the
        // contact-us screen opens instead, tagged with the current feature type.
        if (!Utils.startShareWhatsAppStatus(this, whatsAppMessage, number)) {
            val intent = Intent(this@PremiumFeatureActivity, ContactUsActivity::class.java)
            intent.putExtra("extra_contact_type", featureType)
            startActivity(intent)
        }

        // The helpline event is logged on both paths, whether or not the chat opened.
        try {
            FirebaseHelper.getInstance(this).logEvent("premium_feature_call_helpline")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * set banner data
     */
    fun setData() {
        // Safe calls leave every label empty when no data is loaded.
        tvMainTitle.text = premiumFeatureDetailsData?.mainTitle
        tvDescription.text = premiumFeatureDetailsData?.description
        btnHeader.text = premiumFeatureDetailsData?.buttonText
        tvSubTitle.text = premiumFeatureDetailsData?.subTitle
        tvPriceTitle.text = premiumFeatureDetailsData?.premiumFeaturesContactUsSection?.title
        tvPrice.text = premiumFeatureDetailsData?.premiumFeaturesContactUsSection?.price
        tvPriceText.text = premiumFeatureDetailsData?.premiumFeaturesContactUsSection?.priceText
        tvPriceNote.text = premiumFeatureDetailsData?.premiumFeaturesContactUsSection?.note
        btnContact.text = premiumFeatureDetailsData?.premiumFeaturesContactUsSection?.whatsAppButtonText

        // The !! throws a NullPointerException when the response has no cards list. setData is
        // only called from inside the loaders' try blocks, so the exception is printed and the
        // later fields in this method stay unset.
        if (premiumFeatureDetailsData?.cards?.isNotEmpty()!!) {
            val contacts = premiumFeatureDetailsData?.cards!!

            val adapter = LiveStreamFeatureAdapter(
                this@PremiumFeatureActivity, R.layout.raw_live_stream_landing,
                contacts
            )
            // The cards reuse the live-stream landing row layout and adapter.
            recyclerView.adapter = adapter
        }

        tvExampleTitle.text = premiumFeatureDetailsData?.premiumFeaturesExampleSection?.title
        // The same rule as the cards applies: a missing photos list throws here, and an empty one
        // leaves the example list without an adapter.
        if (premiumFeatureDetailsData?.premiumFeaturesExampleSection?.photos?.isNotEmpty()!!) {
            val contacts = premiumFeatureDetailsData?.premiumFeaturesExampleSection?.photos

            val adapter = PremiumFeatureExampleAdapter(
                this@PremiumFeatureActivity, R.layout.raw_premium_feature_example,
                contacts
            )
            recyclerViewExample.adapter = adapter
        }
    }

    /**
     * Load the details of the selected premium feature in the given language
     */
    fun loadPremiumFeature(langCode: String) {
        // The content is hidden and the spinner shown before dispatching. Only a loader callback
        // reverses this, so a type that sends no request leaves the spinner up.
        lnrMainContent.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        if (featureType.isNullOrEmpty()) {
            return
        }

        // Matching ignores letter case. A type matching none of these four sends no request.
        if (featureType.equals("LIVE_STREAM", true)) {
            loadLiveStream(langCode)
        } else if (featureType.equals("WHITE_LABEL_APP", true)) {
            loadYourApp(langCode)
        } else if (featureType.equals("SUPER_SPONSOR", true)) {
            loadSuperSponsor(langCode)
        } else if (featureType.equals("POWER_PROMOTE", true)) {
            loadPowerPromote(langCode)
        }
    }

    fun loadLiveStream(langCode: String) {
    }

    fun loadPowerPromote(langCode: String) {
        // Each loader sends the device id, the app's access token and the language code. All three
        // loaders share the same callback shape.
        ApiCallManager.enqueue("get Power Promote Data", NorviRex.apiClient.getPowerPromote(
            Utils.udid(this),
            NorviRex.getApp().accessToken, langCode),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // The spinner is cleared before the error check, so failures also restore the
                    // content view, still showing whatever data was loaded before.
                    lnrMainContent.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE

                    // On error, the bar shows the server message and premiumFeatureDetailsData
                    // keeps its previous value.
                    if (err != null) {
                        Logger.d("get Power Promote Data err $err")
                        showBottomErrorBar(this@PremiumFeatureActivity, err.message)
                        return
                    }

                    val json = response?.jsonObject
                    Logger.d("setSuperSponserData $json")

                    if (json != null) {
                        try {
                            val gson = Gson()
                            // Any parse or binding exception is printed and swallowed, leaving the
                            // page partly filled.
                            premiumFeatureDetailsData = gson.fromJson(
                                json.toString(),
                                PremiumFeatureDetailsData::class.java
                            )

                            setData()
                            // Power promote hides the price text and note lines that setData has
                            // just filled.
                            tvPriceText.visibility = View.GONE
                            tvPriceNote.visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    fun loadSuperSponsor(langCode: String) {
        ApiCallManager.enqueue("setSuperSponserData", NorviRex.apiClient.getSuperSponsor(
            Utils.udid(this),
            NorviRex.getApp().accessToken, langCode),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    lnrMainContent.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE

                    if (err != null) {
                        Logger.d("setSuperSponserData err $err")
                        showBottomErrorBar(this@PremiumFeatureActivity, err.message)
                        return
                    }

                    val json = response?.jsonObject
                    Logger.d("setSuperSponserData $json")

                    if (json != null) {
                        try {
                            val gson = Gson()
                            premiumFeatureDetailsData = gson.fromJson(
                                json.toString(),
                                PremiumFeatureDetailsData::class.java
                            )

                            // Super sponsor is the only loader that keeps the price text and note
                            // visible.
                            setData()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    fun loadYourApp(langCode: String) {
        ApiCallManager.enqueue("getYourApp", NorviRex.apiClient.getYourApp(
            Utils.udid(this),
            NorviRex.getApp().accessToken, langCode),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    lnrMainContent.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE

                    if (err != null) {
                        Logger.d("getYourApp err $err")
                        showBottomErrorBar(this@PremiumFeatureActivity, err.message)
                        return
                    }

                    val json = response?.jsonObject
                    Logger.d("getYourApp $json")

                    if (json != null) {
                        try {
                            val gson = Gson()
                            premiumFeatureDetailsData = gson.fromJson(
                                json.toString(),
                                PremiumFeatureDetailsData::class.java
                            )

                            setData()
                            tvPriceText.visibility = View.GONE
                            tvPriceNote.visibility = View.GONE
                            // The plan panel is made visible before the plans list is checked, so
                            // it stays shown even when no plans follow.
                            lnrYourAppPlans.visibility = View.VISIBLE

                            if (premiumFeatureDetailsData?.proPlanData?.plans?.isNotEmpty()!!) {
                                // The span count equals the number of plans, so all plans sit in
                                // one row; for example, three plans give three columns.
                                recyclerViewPlan.layoutManager =
                                    GridLayoutManager(
                                        this@PremiumFeatureActivity,
                                        premiumFeatureDetailsData?.proPlanData?.plans?.size ?: 2
                                    )

                                // The second-to-last plan is preselected: with 3 plans, 3 - 2 =
                                // index 1.
                                val defaultSelection =
                                    premiumFeatureDetailsData?.proPlanData?.plans!!.size - 2
                                planAdapter = ProPlanAdapter(
                                    R.layout.raw_pro_plan_item,
                                    premiumFeatureDetailsData?.proPlanData?.plans!!, false
                                )
                                // The selection is set before the adapter is attached, so the
                                // first layout already shows it highlighted.
                                planAdapter?.selectedPos = defaultSelection
                                recyclerViewPlan.adapter = planAdapter

                                // The feature grid is only built when there are plans. It receives
                                // the plan list so it can show a column per plan.
                                if (premiumFeatureDetailsData?.proPlanData?.featuresList?.isNotEmpty()!!) {
                                    proPlanFeaturesGridAdapter = YourAppPlanGridAdapter(
                                        R.layout.raw_pro_plan_feature_grid_item,
                                        premiumFeatureDetailsData?.proPlanData?.featuresList!!,
                                        premiumFeatureDetailsData?.proPlanData?.plans!!
                                    )
                                    // Copying the plan adapter's index keeps the grid's
                                    // highlighted column in step with the highlighted plan from
                                    // the start.
                                    proPlanFeaturesGridAdapter?.selectedPos =
                                        planAdapter?.selectedPos ?: -1
                                    recyclerViewPlanGrid.adapter = proPlanFeaturesGridAdapter
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            })
    }

    fun bindListeners() {
        // The header and footer buttons share the same helpline action.
        btnHeader.setOnClickListener { contactHelpline() }
        btnContact.setOnClickListener { contactHelpline() }

        // Taps on example photos are routed by the item's actionType. The comparisons here are
        // case-sensitive, unlike the feature-type checks, and items with an empty action are
        // ignored.
        recyclerViewExample.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.data[position] as Content
                if (!Utils.isEmptyString(item.action)) {
                    Logger.d(item.action)
                    when {
                        // For match, tournament and news items, the action must be a numeric id.
                        // toInt throws NumberFormatException for anything else, and nothing here
                        // catches it.
                        item.actionType.equals("match") -> {
                            val scorecardIntent =
                                Intent(this@PremiumFeatureActivity, ScoreBoardActivity::class.java)
                            scorecardIntent.putExtra("isLiveMatch", false)
                            scorecardIntent.putExtra("showHeroes", true)
                            scorecardIntent.putExtra("match_id", item.action.toInt())
                            startActivity(scorecardIntent)
                        }
                        item.actionType.equals("tournament") -> {
                            val intent =
                                Intent(this@PremiumFeatureActivity, TournamentMatchesActivity::class.java)
                            intent.putExtra("tournamentId", item.action.toInt())
                            intent.putExtra(
                                "extra_selected_tab_name",
                                "sponsered"
                            )
                            startActivity(intent)
                        }
                        item.actionType.equals("news_details") -> {
                            val intent =
                                Intent(this@PremiumFeatureActivity, NewsDetailActivity::class.java)
                            intent.putExtra("newsId", item.action.toInt())
                            startActivity(intent)
                        }
                        item.actionType.equals("url") -> {
                            if (!Utils.isEmptyString(item.action)) {
                                openInAppBrowser(item.action)
                            }
                        }
                        // PDF and app items are passed to the system as a view intent on the
                        // action URI. Intent.ACTION_VIEW throws ActivityNotFoundException when no
                        // app can handle it.
                        item.actionType.equals("pdf") || item.actionType.equals("app") -> {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.action))
                            startActivity(intent)
                        }
                    }
                }
            }
        })

        // Tapping a plan moves the selection in both adapters to the same position, so the list
        // and the grid never disagree.
        recyclerViewPlan.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                planAdapter?.onPlanSelect(position)
                proPlanFeaturesGridAdapter?.onPlanSelect(position)
            }
        })

        // Whole-row taps in the grid are ignored. Only the per-column child views change the
        // selection.
        recyclerViewPlanGrid.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The three column views map to plan indices 0, 1 and 2. For example, tapping
                // lnrRawTwo selects the second plan in both adapters, just as tapping that plan in
                // the list would.
                when (view?.id) {
                    R.id.lnrRawOne -> {
                        planAdapter?.onPlanSelect(0)
                        proPlanFeaturesGridAdapter?.onPlanSelect(0)
                    }
                    R.id.lnrRawTwo -> {
                        planAdapter?.onPlanSelect(1)
                        proPlanFeaturesGridAdapter?.onPlanSelect(1)
                    }
                    R.id.lnrRawThree -> {
                        planAdapter?.onPlanSelect(2)
                        proPlanFeaturesGridAdapter?.onPlanSelect(2)
                    }
                }
            }
        })
    }
}
