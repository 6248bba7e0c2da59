/*
 * Lets the user pick a marketplace plan, either to pay for a listing or, in plan-select mode, to
 * switch a listing to another plan before going on to the category screen. setupViews reads the
 * launch extras, then loadPlans fetches plans into planList, which the adapter shows; the
 * adapter's selectedPos drives most later actions. Next leads to payment, to free activation when
 * the plan id is 0, or to the category screen, with a wipe call first when the plan changes. The
 * dialog field holds the progress dialog of the latest call, and the wipe flags carry an
 * interrupted wipe across onStop and onStart.
 */
package com.norvirex.norvirex.marketplace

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
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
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
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.marketplace.adapter.MarketPlacePlanAdapter
import com.norvirex.norvirex.marketplace.model.MarketPlacePlan
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ActivityChooseMarketPlacePlan : BaseActivity() {

    /**
     * Progress dialog of the most recent request; each call overwrites it before enqueueing, so
     * hideProgress closes only the latest one.
     */
    var dialog: Dialog? = null


    var planAdapter: MarketPlacePlanAdapter? = null
    /**
     * When true, back returns RESULT_OK with an empty Intent ahead of every other back case.
     */
    var isUpdateRequest = false

    /**
     * Set from the is_plan_select_mode extra; switches list filtering, the title, the note view,
     * the Next path and back handling.
     */
    var isPlanSelectMode = false

    /**
     * Request codes that let onActivityResult tell the category screen's result from the payment
     * screen's.
     */
    private val PLAN_REQ_CODE = 3
    private val PAYMENT_REQUEST_CODE = 100

    private var planList = ArrayList<MarketPlacePlan>()
    /**
     * -1 means no listing; values above 0 mark an existing listing, which changes the title, the
     * wipe decision and back handling.
     */
    private var marketPlaceId: Int? = -1
    private var sellerId: Int? = -1
    /**
     * Plan currently tied to the listing, -1 when none. It filters the list outside select mode,
     * picks the first selection in select mode, and is compared with the chosen plan to decide on
     * a wipe.
     */
    private var planId: Int? = -1
    private var isTournamentEdit: Boolean? = false
    /**
     * isWipePending is true only while a wipe request is in flight; onStop turns it into
     * restartWipeOnStart so onStart can send the wipe again.
     */
    private var isWipePending = false
    private var restartWipeOnStart = false

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloads only when no adapter exists, for example when onStop cancelled the first plan
     * request. Any leftover dialog is hidden before loadPlans shows a new one.
     */
    override fun onRestart() {
        super.onRestart()
        if (planAdapter == null) {
            Utils.hideProgress(dialog)
            loadPlans()
        }
    }

    override fun onStart() {
        super.onStart()
        // The flag is cleared before the call, so the wipe is resent once for this return to the
        // foreground.
        if (restartWipeOnStart) {
            restartWipeOnStart = false
            wipePlanAndContinue()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pending requests are cancelled by the same tags they were enqueued with.
        ApiCallManager.cancelCall("getMarketPlacePlanData")
        ApiCallManager.cancelCall("activeMarketPlace")
        ApiCallManager.cancelCall("AddPaymentRequestKt")
        // Only the wipe is marked for resend here; a cancelled plan load is retried by onRestart
        // while the adapter is still null.
        if (isWipePending) {
            ApiCallManager.cancelCall("wipeMarketPlaceData")
            Utils.hideProgress(dialog)
            restartWipeOnStart = true
        }
        ApiCallManager.cancelCall("getMarketPlacePlanData")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_post_plans)

        // The home arrow is routed to onBackPressed by onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // setupViews must run first, because loadPlans sends the marketPlaceId and sellerId read
        // from the extras there.
        setupViews()
        loadPlans()
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.btnNext).setOnClickListener { v ->
            handleNextClick(v)
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener { v ->
            handleCancelClick(v)
        }

        // A row tap only moves the adapter's selection; nothing is sent to the server until Next.
        findViewById<RecyclerView>(R.id.rvPostPlans).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                planAdapter!!.onPlanSelect(position)
            }
        })
    }

    /**
     * Sends the udid, access token, marketPlaceId, sellerId and the user's country id. Both ids
     * are force-unwrapped, so they must be non-null here; they default to -1.
     */
    private fun loadPlans() {
        dialog = Utils.showProgress(this@ActivityChooseMarketPlacePlan, true)
        ApiCallManager.enqueue(
            "getMarketPlacePlanData",
            NorviRex.apiClient.getMarketPlacePlanData(
                Utils.udid(
                    this
                ),
                NorviRex.getApp().accessToken,
                marketPlaceId!!,
                sellerId!!, NorviRex.getApp().database.currentUserCountryId
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("err $err")
                        showBottomErrorBar(
                            this@ActivityChooseMarketPlacePlan,
                            err.message
                        )
                        return
                    }

                    Utils.hideProgress(dialog)
                    val jsonObject = response!!.jsonObject
                    Logger.d("getMarketPlacePlanData $jsonObject")
                    try {
                        // optInt yields 0 when seller_id is missing or not a number, so the field
                        // then holds 0 and the Next analytics source becomes Profile.
                        sellerId = jsonObject.optInt("seller_id")
                        // For signed-in users the seller id is written into the stored user by
                        // saving it again through loginUser; guests have no user record to update.
                        if (!NorviRex.getApp().isGuestUser) {
                            val me = NorviRex.getApp().currentUser!!
                            me.sellerId =
                                sellerId ?: -1
                            NorviRex.getApp().loginUser(me.toJson())
                        }
                        val planDetailsArray: JSONArray? =
                            jsonObject.optJSONArray("plans_details")
                        if (planDetailsArray != null) {
                            val len = planDetailsArray.length()

                            var selectedPos = 0
                            // Entries that are not JSON objects are skipped; each object becomes a
                            // MarketPlacePlan through Gson.
                            for (i in 0 until len) {
                                val planObject: JSONObject? = planDetailsArray.optJSONObject(i)
                                if (planObject != null) {
                                    val model = Gson().fromJson(
                                        planObject.toString(),
                                        MarketPlacePlan::class.java
                                    )
                                    // Select mode keeps every plan and preselects the listing's
                                    // current one. selectedPos is the array index i, so plans [3,
                                    // 5, 7] with planId 5 give 1; with no match it stays 0.
                                    if (isPlanSelectMode) {
                                        planList.add(model)
                                        if (model.planId == planId) {
                                            selectedPos = i
                                        }
                                    } else {
                                        // Outside select mode a positive planId narrows the list
                                        // to that one plan, e.g. planId 5 over [3, 5, 7] shows
                                        // only plan 5 at position 0; otherwise all plans are
                                        // shown.
                                        if ((planId ?: -1) > 0) {
                                            if (model.planId == planId) {
                                                planList.add(model)
                                            }
                                        } else {
                                            planList.add(model)
                                        }
                                    }

                                }
                            }

                            // The first response creates the adapter over planList and attaches
                            // it; later responses only reset the selection and refresh.
                            if (planAdapter == null) {
                                planAdapter = MarketPlacePlanAdapter(
                                    R.layout.raw_market_place_plan,
                                    this@ActivityChooseMarketPlacePlan,
                                    planList,
                                    true
                                )
                                planAdapter?.selectedPos = selectedPos
                                findViewById<RecyclerView>(R.id.rvPostPlans).adapter = planAdapter
                            } else {
                                planAdapter?.selectedPos = selectedPos
                                planAdapter!!.notifyDataSetChanged()
                            }


                        }

                    } catch (e: JSONException) {
                        // Parse errors are only printed; the dialog was already hidden above.
                        e.printStackTrace()
                    }
                }

            })
    }

    /**
     * Logs the selected plan's price. Any failure, such as no adapter yet, is caught so that the
     * back handling in onBackPressed still runs.
     */
    fun handleCancelClick(view: View) {

        try {

            FirebaseHelper.getInstance(this@ActivityChooseMarketPlacePlan).logEvent(
                "cancel_market_plan", arrayOf(
                    "planAmount",
                    "${planAdapter!!.data[planAdapter!!.selectedPos!!].planPrice}"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        onBackPressed()

    }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.rvPostPlans).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Each extra is read only when present, so absent ones keep the field defaults of -1 or
        // false. Bundle.getInt without a default yields 0 for extra_plan_id if the stored value is
        // not an int.
        if (intent != null && intent.hasExtra("market_place_id")) {
            marketPlaceId = intent.extras?.getInt("market_place_id", -1)
        }

        if (intent != null && intent.hasExtra("seller_id")) {
            sellerId = intent.extras?.getInt("seller_id", -1)
        }

        if (intent != null && intent.hasExtra("is_tournament_edit")) {
            isTournamentEdit = intent.extras?.getBoolean("is_tournament_edit")
        }

        if (intent != null && intent.hasExtra("is_plan_select_mode")) {
            isPlanSelectMode = intent.extras?.getBoolean("is_plan_select_mode") ?: false
        }
        if (intent != null && intent.hasExtra("extra_plan_id")) {
            planId = intent.extras?.getInt("extra_plan_id")
        }

        // Assigning title goes through the setTitle override below. Only a non-select-mode screen
        // for an existing listing (marketPlaceId > 0) is titled as payment details.
        title = if (isPlanSelectMode) {
            getString(R.string.title_choose_your_plan)
        } else if ((marketPlaceId ?: -1) > 0) {
            getString(R.string.payment_details)
        } else {
            getString(R.string.title_choose_your_plan)
        }

        findViewById<TextView>(R.id.tvNote).visibility = if (isPlanSelectMode) View.VISIBLE else View.GONE
    }

    /**
     * Free plans end here: the listing is activated with status 1 and today's date in yyyy-MM-dd,
     * with no payment screen.
     */
    private fun activateMarketPlace(marketPlaceId: Int?) {
        if (marketPlaceId == null) {
            return
        }
        val serviceCall = NorviRex.apiClient.activeMarketPlace(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            marketPlaceId, 1, Utils.getCurrentDateByFormat("yyyy-MM-dd")
        )


        dialog = Utils.showProgress(this@ActivityChooseMarketPlacePlan, true)
        ApiCallManager.enqueue("activeMarketPlace", serviceCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@ActivityChooseMarketPlacePlan, "", err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                val jsonObject = response!!.data
                Logger.d("activeMarketPlace $jsonObject")
                // Success returns RESULT_OK to the caller and closes this screen.
                setResult(RESULT_OK)
                finish()

                Utils.hideProgress(dialog)
            }
        })
    }

    private fun handleNextClick(view: View) {
        try {
            // Source is Add Post when sellerId is positive, otherwise Profile. Failures here are
            // swallowed so that navigation continues.
            FirebaseHelper.getInstance(this).logEvent("market_choose_plan_next_click", arrayOf("planAmount","${planAdapter!!.data[planAdapter!!.selectedPos!!].planPrice}", "source", if(sellerId!! > 0) "Add Post" else "Profile"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (isPlanSelectMode) {
            if (planAdapter?.data.isNullOrEmpty()) {
                return
            }

            // A wipe is sent when planId is not -1, the selected plan differs from it and the
            // listing exists. Example: planId 4, selected plan 6 and marketPlaceId 12 wipe first;
            // planId -1 or the same plan goes straight to the category screen.
            if ((planId == null || planId != -1) && (planId!! != planAdapter!!.data[planAdapter!!.selectedPos!!].planId && marketPlaceId!! > 0)) {
                wipePlanAndContinue()
            } else {
                // The category screen opens with the chosen plan and listing under PLAN_REQ_CODE;
                // onActivityResult checks is_upgrade_plan in its result.
                startActivityForResult(
                    Intent(
                        this@ActivityChooseMarketPlacePlan,
                        ActivityChooseCategoryKt::class.java
                    ).apply {
                        putExtra(
                            "extra_plan_id",
                            planAdapter!!.data[planAdapter!!.selectedPos!!].planId
                        )
                        putExtra(
                            "market_place_id",
                            marketPlaceId
                        )
                        putExtra("is_tournament_edit", isTournamentEdit)
                        putExtra("is_upgrade_plan", true)
                    },
                    PLAN_REQ_CODE
                )
                Utils.activityChangeAnimationSlide(this@ActivityChooseMarketPlacePlan, true)
            }
        } else {
            // Outside select mode Next leads to payment or free activation for the selected row; a
            // null selection does nothing.
            openPayment(planAdapter?.selectedPos)
        }
    }

    private fun showCancelDialog() {
        // The listener receives the dialog's clicks, and handleCancelConfirmClick filters them by
        // view id.
        val listener =
            View.OnClickListener { v ->
                handleCancelConfirmClick(v)
            }

        Utils.showAlertNew(
            this@ActivityChooseMarketPlacePlan,
            getString(R.string.cancel_ad),
            getString(R.string.cancel_payment_msg),
            "",
            true,
            3,
            getString(R.string.yes_i_am_sure),
            getString(R.string.btn_cancel),
            listener,
            false
        )


    }

    fun handleCancelConfirmClick(view: View) {
        // Only the action button confirms: the caller gets RESULT_OK, this screen closes, and the
        // pref_kay_ad_options_help preference is set to false.
        if (view.id == com.norvirex.stpl.R.id.btnAction) {
            setResult(RESULT_OK)
            Utils.finishActivitySlide(this)
            val pref =
                PreferenceUtil.getInstance(this@ActivityChooseMarketPlacePlan, AppConstants.APP_PREF)!!
            pref.putBoolean("pref_kay_ad_options_help", false)
        }
    }

    /**
     * Wraps the whole title in a TypefaceSpan for the configured font before putting it on the
     * action bar; without an action bar the platform title is used.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val mSpanTitle = SpannableString(title)
            val typeface =
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
            mSpanTitle.setSpan(typeface, 0, mSpanTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = mSpanTitle
            Utils.findTextViewTitle(mSpanTitle.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    private fun openPayment(selectedPos: Int?) {
        if (selectedPos == null) {
            return
        }
        // Plan id 0 marks a free plan, which skips payment.
        if (planAdapter!!.data[selectedPos].planId == 0) {
            activateMarketPlace(marketPlaceId)
            return
        }
        // Coupon code and event tag are sent empty; sellerId and marketPlaceId go in as the seller
        // and listing ids of the request.
        val paymentDetail = PaymentRequestDetails()
        paymentDetail.title = "Your Plan : " + planAdapter!!.data[selectedPos]?.planName
        paymentDetail.paymentFor = "market_place"
        paymentDetail.planId = planAdapter!!.data[selectedPos].planId
        paymentDetail.price = planAdapter!!.data[selectedPos].planPrice?.toString()
        paymentDetail.currency = planAdapter!!.data[selectedPos].currency
        paymentDetail.couponCode = ""
        paymentDetail.tagForEvent = ""
        paymentDetail.sellerOrJobUserId = sellerId
        paymentDetail.marketPlaceOrJobOrTournamentId = marketPlaceId

        val intent = Intent(this@ActivityChooseMarketPlacePlan, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentDetail)
        startActivityForResult(intent, PAYMENT_REQUEST_CODE)
        Utils.activityChangeAnimationSlide(this@ActivityChooseMarketPlacePlan, true)
    }

    /**
     * Called from Next and again from onStart after an interrupted attempt. It reads the current
     * selection each time, so the adapter must exist with a valid selectedPos.
     */
    private fun wipePlanAndContinue() {
        val serviceCall = NorviRex.apiClient.wipeMarketPlaceData(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            marketPlaceId!!, planAdapter!!.data[planAdapter!!.selectedPos!!].planId!!
        )

        dialog = Utils.showProgress(this@ActivityChooseMarketPlacePlan, true)
        // Set before enqueueing so that an onStop during the request knows to resend it; the
        // callback clears it on both outcomes.
        isWipePending = true
        ApiCallManager.enqueue("wipeMarketPlaceData", serviceCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                isWipePending = false
                // An error only hides the progress dialog; the user stays on this screen and can
                // press Next again.
                if (err != null) {
                    Logger.d("wipeMarketPlaceData err $err")
                    Utils.hideProgress(dialog)
                    return
                }
                val jsonObject = response!!.data
                Logger.d("wipeMarketPlaceData  $jsonObject")
                Utils.hideProgress(dialog)
                val mainObject = response.jsonObject

                // On success the flow continues as on the no-wipe path, opening the category
                // screen for the chosen plan.
                startActivityForResult(
                    Intent(
                        this@ActivityChooseMarketPlacePlan,
                        ActivityChooseCategoryKt::class.java
                    ).apply {
                        putExtra(
                            "extra_plan_id",
                            planAdapter!!.data[planAdapter!!.selectedPos!!].planId
                        )
                        putExtra(
                            "market_place_id",
                            marketPlaceId!!
                        )
                        putExtra("is_tournament_edit", isTournamentEdit)
                        putExtra("is_upgrade_plan", true)
                    },
                    PLAN_REQ_CODE
                )
                Utils.activityChangeAnimationSlide(this@ActivityChooseMarketPlacePlan, true)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled, and request code 188 is excluded.
        if (resultCode == Activity.RESULT_OK && requestCode != 188) {
            when (requestCode) {
                PLAN_REQ_CODE -> {

                    // An upgrade result keeps this screen open and records the new state: the
                    // returned listing id, isTournamentEdit recomputed as id > 0, and planId set
                    // to the selected plan. A later Next with the same plan then skips the wipe.
                    if (data != null && data.hasExtra("is_upgrade_plan")
                        && data.extras?.getBoolean("is_upgrade_plan", false) == true
                    ) {

                        if (data.hasExtra("market_place_id")) {
                            marketPlaceId = data.extras?.getInt(
                                "market_place_id",
                                -1
                            )
                            isTournamentEdit =
                                (marketPlaceId ?: -1) > 0
                        }

                        planId = planAdapter?.let {
                            it.data[it.selectedPos ?: 0]?.planId ?: -1
                        } ?: -1
                    } else {
                        // Any other successful category result closes this screen with RESULT_OK.
                        setResult(RESULT_OK)
                        finish()
                    }
                }

                PAYMENT_REQUEST_CODE -> {
                    // The payment result's Intent is passed on to the caller.
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        // With nothing behind this screen, the news feed is started in a cleared task.
        if (Utils.isLastActivity(this@ActivityChooseMarketPlacePlan)) {
            val intent = Intent(this, NewsFeedActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            Utils.activityChangeAnimationSlide(this@ActivityChooseMarketPlacePlan, true)
        } else {
            // Order matters: an update request comes first, then select mode. After that, any
            // listing id other than -1, null included, asks for confirmation, and -1 just closes.
            if (isUpdateRequest) {
                setResult(Activity.RESULT_OK, Intent())
                Utils.finishActivitySlide(this)
            } else if (isPlanSelectMode) {
                Utils.finishActivitySlide(this)
            } else if ((marketPlaceId == null || marketPlaceId != -1)) {
                showCancelDialog()
            } else {
                Utils.finishActivitySlide(this)
            }
        }
    }
}
