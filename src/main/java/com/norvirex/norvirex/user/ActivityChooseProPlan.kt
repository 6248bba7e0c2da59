/*
 * Loads the paid plans from the server, lets the user pick one, and opens the payment screen with
 * that plan's id, price and currency, then passes a successful payment result back to the caller.
 * onCreate reads the mode flags from the intent, starts the fetch and wires the click listeners.
 * The fetch callback fills planItems and featureGridItems and builds a plan adapter and a
 * feature-grid adapter that share one selected position. Clicks on either list move both
 * highlights and refresh the header, and Next reads planAdapter.selectedPos to build a
 * PaymentRequestDetails for an upgrade, a renewal or a new purchase. onStop cancels pending calls
 * and onRestart fetches again when no adapter was built.
 */
package com.norvirex.norvirex.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.ProPlanFeatureGrid
import com.norvirex.norvirex.model.ProPlanItem
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.norvirex.user.adapter.ProPlanAdapter
import com.norvirex.norvirex.user.adapter.ProPlanFeaturesGridAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_go_pro_plans.*
import org.json.JSONException

/**
 * isUpgradePlan and isRenewPlan are set from intent extras before the first fetch. They decide
 * which price is shown, which plans can be picked and which payment path Next takes, and upgrade
 * is checked before renew when both are set.
 */
class ActivityChooseProPlan : BaseActivity() {
    var planAdapter: ProPlanAdapter? = null
    var proPlanFeaturesGridAdapter: ProPlanFeaturesGridAdapter? = null
    var dialog: Dialog? = null
    var isUpdateRequest = false
    var isPlanSelectMode = false
    var isUpgradePlan = false
    var isRenewPlan = false
    private val upgradeRequestCode = 3
    /**
     * Every payment screen opened from here uses this request code, and an OK result under it is
     * passed back to the caller with its data.
     */
    private val paymentRequestCode = 100
    /**
     * Replaced by each fetch that returns header_details. The click handlers index into it by
     * adapter position or grid column.
     */
    private var planItems: ArrayList<ProPlanItem>? = ArrayList()
    private var featureGridItems: ArrayList<ProPlanFeatureGrid>? = ArrayList()
    /**
     * Starts at -1. It is taken from the extra_plan_id extra, or set to the selected plan's id
     * after an OK upgrade result that carries is_upgrade_plan.
     */
    private var extraPlanId: Int? = -1
    private var tournamentEdit: Boolean? = false
    /**
     * Empty unless the pro_from_tag extra is present. upgradePlan falls back to UPGRADE_PRO while
     * it is empty.
     */
    var tagForEvent = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_pro_plans)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // readIntentExtras must run before fetchPlanData, because the request sends 1 or 0 from
        // isUpgradePlan and the callback checks it too. It also runs after setContentView, since
        // it sets the text of btnNext.
        readIntentExtras()
        fetchPlanData()
        setupListeners()
    }

    private fun fetchPlanData() {
        // The dialog is kept in a field so that the callback and onStop can both hide it.
        dialog = Utils.showProgress(this@ActivityChooseProPlan, true)
        // The tag is the key that onStop cancels by. The last argument asks for upgrade data with
        // 1 and regular data with 0.
        ApiCallManager.enqueue(
            "getMarketPlacePlanData", NorviRex.apiClient.getProPlanData(
                Utils.udid(this@ActivityChooseProPlan),
                NorviRex.getApp().accessToken,
                NorviRex.getApp().database.currentUserCountryId,
                if (isUpgradePlan) 1 else 0
            ), object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                    // The dialog is hidden before the error check, so both the error path and the
                    // success path dismiss it.
                    Utils.hideProgress(dialog)
                    if (errorResponse != null) {
                        Logger.d("err $errorResponse")
                        showBottomErrorBar(this@ActivityChooseProPlan, errorResponse.message)
                        return
                    }

                    val resp = baseResponse?.jsonObject
                    Logger.d("getMarketPlacePlanData $resp")

                    try {
                        // optJSONArray gives null when a key is missing or is not an array, so the
                        // plan header and the feature grid are each skipped on their own.
                        val headers = resp?.optJSONArray("header_details")
                        val featuresArray = resp?.optJSONArray("features_data")

                        if (headers != null) {
                            val typeToken = object : TypeToken<ArrayList<ProPlanItem?>?>() {}.type
                            planItems = Gson().fromJson(headers.toString(), typeToken)

                            recyclerViewPlan.layoutManager =
                                GridLayoutManager(this@ActivityChooseProPlan, planItems?.size ?: 3)
                            val selectedPosition = getCurrentPlanIndex(planItems)
                            // On the first load the header is filled from the preselected plan.
                            // Later loads only reset the highlight and redraw the list.
                            if (planAdapter == null) {
                                planAdapter = ProPlanAdapter(R.layout.raw_pro_plan_item, planItems!!, isUpgradePlan)
                                planAdapter?.selectedPos = selectedPosition
                                showPlanDetails(planItems?.get(selectedPosition))
                                recyclerViewPlan.adapter = planAdapter
                            } else {
                                planAdapter?.selectedPos = selectedPosition
                                planAdapter?.notifyDataSetChanged()
                            }
                        }

                        if (featuresArray != null) {
                            val typeToken = object : TypeToken<ArrayList<ProPlanFeatureGrid?>?>() {}.type
                            featureGridItems = Gson().fromJson(featuresArray.toString(), typeToken)

                            if (proPlanFeaturesGridAdapter == null) {
                                // The grid adapter takes both the feature rows and the plan list,
                                // so it has to be built after planItems is assigned from the same
                                // response.
                                proPlanFeaturesGridAdapter = ProPlanFeaturesGridAdapter(
                                    R.layout.raw_pro_plan_feature_grid_item, featureGridItems!!, planItems!!
                                )
                                // Copies the plan adapter's selection so that both lists highlight
                                // the same plan. It is -1 when the plan adapter was never built.
                                proPlanFeaturesGridAdapter?.selectedPos = planAdapter?.selectedPos ?: -1
                                recyclerViewPlanGrid.adapter = proPlanFeaturesGridAdapter
                            } else {
                                proPlanFeaturesGridAdapter?.selectedPos = planAdapter?.selectedPos ?: -1
                                proPlanFeaturesGridAdapter?.notifyDataSetChanged()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Picks the plan highlighted on load: 0 for a null or empty list; in upgrade mode the plan
     * right after the user's current one, or the current one when it is last (for plans
     * [A, B current, C] that gives 2); otherwise 1
     * when there are two or more plans, else 0.
     */
    private fun getCurrentPlanIndex(planItems: java.util.ArrayList<ProPlanItem>?): Int {
        if (planItems.isNullOrEmpty()) return 0

        if (isUpgradePlan) {
            for (i in 0 until planItems.size) {
                // A value of 1 marks the user's current plan. If no plan carries it, the loop ends
                // and the default below applies.
                if (planItems[i].isUserCurrentPlan() ==1) {
                    return if (i + 1 < planItems.size) i + 1 else i // Select the plan that follows the user's current plan
                }
            }
        }

        // Default to the second plan when there is more than one
        if (planItems.size>1)
            return 1
        else
            return 0
    }

    private fun setupListeners() {
        btnNext.setOnClickListener {
            onNextClick(it)
        }

        // In upgrade mode a tap on the current plan, or on a plan whose display flag is 0, falls
        // into an empty branch and leaves the selection unchanged. Any other tap updates both
        // adapters and the header together so they stay in step.
        recyclerViewPlan.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (isUpgradePlan && planItems?.get(position)?.isUserCurrentPlan() == 1) {
                    // the current plan can't be picked for an upgrade
                } else if (isUpgradePlan && planItems?.get(position)?.isDisplay() == 0) {
                    // hidden plans can't be picked for an upgrade
                } else {
                    planAdapter?.onPlanSelect(position)
                    proPlanFeaturesGridAdapter?.onPlanSelect(position)
                    showPlanDetails(planItems?.get(position))
                }
            }
        })
        recyclerViewPlanGrid.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}
            // Each grid row holds one view per plan: lnrRawOne, lnrRawTwo and lnrRawThree map to
            // plans 0, 1 and 2. Only the column matters, not the row position. A click on any
            // other child view is ignored.
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                var planIndex = -1
                when (view?.id) {
                    R.id.lnrRawOne -> {
                        planIndex = 0
                    }

                    R.id.lnrRawTwo -> {
                        planIndex = 1
                    }

                    R.id.lnrRawThree -> {
                        planIndex = 2
                    }

                    else -> return
                }
                // Applies the same upgrade guards as a tap on the plan list, so the two lists
                // cannot select different plans.
                if (isUpgradePlan && planItems?.get(planIndex)?.isUserCurrentPlan() == 1) {
                    // the current plan can't be picked for an upgrade
                } else if(isUpgradePlan && planItems?.get(planIndex)?.isDisplay() == 0) {
                    // hidden plans can't be picked for an upgrade
                } else {
                    planAdapter?.onPlanSelect(planIndex)
                    proPlanFeaturesGridAdapter?.onPlanSelect(planIndex)
                    showPlanDetails(planItems?.get(planIndex))
                }
            }
        })
    }

    /**
     * All three paths read planAdapter.selectedPos. Before the plans have loaded it is null and
     * nothing starts: upgradePlan and startPlanPayment return early, and let skips the renewal.
     */
    private fun onNextClick(view: View?) {
        if (isUpgradePlan) {
            upgradePlan(planAdapter?.selectedPos)
        } else if (isRenewPlan) {
            planAdapter?.selectedPos?.let { startRenewPayment(it) }
        } else {
            startPlanPayment(planAdapter?.selectedPos)
        }
    }

    private fun startRenewPayment(position: Int) {
        val paymentDetails = PaymentRequestDetails()
        // The title is read from the header view, so it is the plan type with "_" shown as " + "
        // and the first letter capitalized.
        paymentDetails.title = tvPlanTitle.text.toString().capitalize()
        paymentDetails.paymentFor = "go_pro"
        paymentDetails.planId = planAdapter?.data!![position].getPlanId()
        // A renewal charges the actual price, not the discounted one.
        paymentDetails.price = planAdapter?.data!![position].getActualPrice()
        paymentDetails.currency = planAdapter?.data!![position].getCurrency()
        paymentDetails.couponCode = ""
        // The renew flag and the fixed event names set here are what separate a renewal from the
        // plain purchase below.
        paymentDetails.isRenewPlan = 1
        paymentDetails.tagForEvent = "RENEW_PRO"
        paymentDetails.paymentSuccessFullEventName = "ch_pro_renew_purchase_successful"
        paymentDetails.paymentCancelEventName = "ch_pro_renew_cancel_subscription"
        paymentDetails.paymentGatewaySelectionEventName = "pro_renew_payment_gateway"

        val intent = Intent(this, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentDetails)
        startActivityForResult(intent, paymentRequestCode)
        Utils.activityChangeAnimationSlide(this, true)
    }

    /**
     * Builds the same payment details as a renewal, but without the renew flag or event names, and
     * with an empty tag.
     */
    private fun startPlanPayment(position: Int?) {
        if (position == null) {
            return
        }
        val paymentDetails = PaymentRequestDetails()
        paymentDetails.title = tvPlanTitle.text.toString().capitalize()
        paymentDetails.paymentFor = "go_pro"
        paymentDetails.planId = planAdapter?.data!![position].getPlanId()
        paymentDetails.price = planAdapter?.data!![position].getActualPrice()
        paymentDetails.currency = planAdapter?.data!![position].getCurrency()
        paymentDetails.couponCode = ""
        paymentDetails.tagForEvent = ""

        val intent = Intent(this, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentDetails)
        startActivityForResult(intent, paymentRequestCode)
        Utils.activityChangeAnimationSlide(this, true)
    }

    fun upgradePlan(index: Int?) {
        if (index == null) {
            return
        }

        try {
            // The analytics call sits in its own try, so a failure there is only logged and the
            // payment screen still opens.
            FirebaseHelper.getInstance(this).logEvent("ch_pro_upgrade")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val paymentDetails = PaymentRequestDetails()
        paymentDetails.title = getString(R.string.upgrade_plan)
        paymentDetails.paymentFor = "go_pro"
        paymentDetails.planId = planAdapter?.data!![index].getPlanId()
        // An upgrade charges the discounted price, which matches the first amount shown in the
        // header while in upgrade mode.
        paymentDetails.price = planAdapter?.data!![index].getDiscountedPrice()
        paymentDetails.currency = planAdapter?.data!![index].getCurrency()
        paymentDetails.couponCode = ""
        paymentDetails.tagForEvent = if (tagForEvent.isEmpty()) "UPGRADE_PRO" else tagForEvent
        paymentDetails.isUpgradePlan = 1
        paymentDetails.paymentSuccessFullEventName = "upgrade_pro_purchase_successful"
        paymentDetails.paymentCancelEventName = "upgrade_pro_cancel_subscription"
        paymentDetails.paymentGatewaySelectionEventName = "upgrade_payment_gateway"

        val intent = Intent(this, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentDetails)
        startActivityForResult(intent, paymentRequestCode)
        Utils.activityChangeAnimationSlide(this, true)
    }

    private fun showPlanDetails(planDetails: ProPlanItem?) {
        // Underscores in the plan type become " + ", so "A_B" shows as "A + B". A null plan leaves
        // the title empty.
        tvPlanTitle.text = planDetails?.getPlanType()?.replace("_", " + ")
        Utils.setImageFromUrl(
            this,
            planDetails?.getIcon(),
            ivPlanIcon,
            true,
            true,
            -1,
            false,
            null,
            "",
            ""
        )

        // In upgrade mode the text is the discounted amount, a space, then the actual amount, each
        // after the currency string. The actual amount is passed as the part to strike through.
        // For example, 80 and 100 give the sign and 80 followed by the sign and 100. Other modes
        // show the server's price string as it is.
        if (isUpgradePlan) {
            val actualPrice = getString(R.string.rupees) + planDetails?.getActualPrice()
            val discountedPrice = getString(R.string.rupees) + planDetails?.getDiscountedPrice()
            tvPlanPrice.text =
                Utils.getStrikeThroughSpanTextSingle(this, "$discountedPrice $actualPrice", actualPrice)
        } else {
            tvPlanPrice.text = planDetails?.getPrice()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For this request code, an OK result flagged is_upgrade_plan only records the selected
        // plan's id and keeps the screen open. Any other OK result returns OK to the caller and
        // closes.
        if (resultCode == Activity.RESULT_OK && requestCode == upgradeRequestCode) {
            if (data != null && data.hasExtra("is_upgrade_plan") && data.extras?.getBoolean("is_upgrade_plan",false) == true) {
                extraPlanId = planAdapter?.data?.get(planAdapter?.selectedPos?:-1)?.getPlanId() ?: -1
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == paymentRequestCode) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * Each flag is overwritten only when its extra is present, so missing extras keep the field
     * defaults.
     */
    private fun readIntentExtras() {
        if (intent != null && intent.hasExtra("is_tournament_edit")) {
            tournamentEdit = intent.extras?.getBoolean("is_tournament_edit")
        }
        if (intent != null && intent.hasExtra("is_plan_select_mode")) {
            isPlanSelectMode = intent.extras?.getBoolean("is_plan_select_mode") ?: false
        }
        if (intent != null && intent.hasExtra("is_upgrade_plan")) {
            isUpgradePlan = intent.extras?.getBoolean("is_upgrade_plan") ?: false
        }
        if (intent != null && intent.hasExtra("is_renew_plan")) {
            isRenewPlan = intent.extras?.getBoolean("is_renew_plan") ?: false
        }
        if (intent != null && intent.hasExtra("extra_plan_id")) {
            extraPlanId = intent.extras?.getInt("extra_plan_id")
        }
        if (intent.hasExtra("pro_from_tag")) {
            tagForEvent = intent.extras?.getString("pro_from_tag").toString()
        }

        // Assigning title goes through the setTitle override below, which applies the custom font.
        title = if (isPlanSelectMode) {
            getString(R.string.title_choose_your_plan)
        } else {
            getString(R.string.title_choose_your_plan)
        }
        // The button reads "upgrade" in upgrade mode and "continue" in every other mode.
        btnNext.text = getString(if (isUpgradePlan) R.string.upgrade else R.string.btn_continue)
    }

    override fun onBackPressed() {
        // When this is the only activity left in the task, the news feed is opened in a cleared
        // task, so going back does not leave the app.
        if (Utils.isLastActivity(this)) {
            val intent = Intent(this, NewsFeedActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            Utils.activityChangeAnimationSlide(this, true)
        } else if (isUpdateRequest) {
            Utils.finishActivitySlide(this)
        } else if (isPlanSelectMode) {
            Utils.finishActivitySlide(this)
        } else {
            Utils.finishActivitySlide(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home arrow goes through onBackPressed, so it behaves the same as the
            // system back button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Plans whose load was cancelled when the screen stopped are fetched again.
     */
    override fun onRestart() {
        super.onRestart()
        if (planAdapter == null) {
            fetchPlanData()
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the progress dialog and cancels any pending calls registered under these tags. A
        // fetch cancelled here leaves planAdapter null.
        Utils.hideProgress(dialog)
        ApiCallManager.cancelCall("getMarketPlacePlanData")
        ApiCallManager.cancelCall("activeMarketPlace")
        ApiCallManager.cancelCall("AddPaymentRequestKt")
        ApiCallManager.cancelCall("getMarketPlacePlanData")
    }

    /**
     * Wraps the whole title in a Roboto Slab span before giving it to the action bar and the
     * helper. Without an action bar, the plain platform title is set instead.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val s: Spannable = SpannableString(title)
            val font = TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
            s.setSpan(font, 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this@ActivityChooseProPlan)
        } else {
            super.setTitle(title)
        }
    }
}
