/*
 * Shows a refer-and-earn screen that loads referral steps and share details from the server, lists
 * the steps and lets the user share a referral message or redeem unlocked steps. onCreate builds
 * the views and listeners, then fetchReferDetails fills referStepsList, shareText and
 * referralCode. The click handlers read those fields later. Redeeming a "pro" or "market" step
 * posts to the server, shows a success alert and then fetches the details again. The shared dialog
 * field always holds the most recently shown progress dialog, and each response callback hides it.
 */
package com.norvirex.norvirex.login

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.Utils
import com.norvirex.android.util.checkMarketCountryEnable
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.PlayerInsighsActivity
import com.norvirex.norvirex.marketplace.ActivityChooseCategoryKt
import com.norvirex.norvirex.marketplace.MarketPlaceFragmentKt
import com.norvirex.norvirex.marketplace.OnCallBackResponse
import com.norvirex.norvirex.model.ReferEarnStep
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_refer_and_earn.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReferAndEarnActivityKt : BaseActivity() {

    /**
     * Each request overwrites this field, so a callback hides whichever progress dialog is stored
     * when its response arrives.
     */
    internal var dialog: Dialog? = null
    internal var referAndEarnAdapterKt: ReferAndEarnAdapterKt? = null
    /**
     * fetchReferDetails fills this list, and the adapter is built directly over the same list
     * instance.
     */
    internal var referStepsList: ArrayList<ReferEarnStep> = arrayListOf()
    /**
     * Both values stay empty until a fetch succeeds. A share before that sends only the separating
     * spaces and the download link.
     */
    internal var shareText: String? = ""
    internal var referralCode: String? = ""

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_and_earn)
        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_refer_and_earn)
        setupViews()
        setupListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The home item triggers onBackPressed and then still falls through to the superclass handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                // app icon in action bar clicked; go home
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this@ReferAndEarnActivityKt)
    }

    fun setupViews() {
        // The layout manager is set up front because the adapter is attached later, inside the
        // network callback.
        rvList.layoutManager = LinearLayoutManager(this@ReferAndEarnActivityKt, RecyclerView.VERTICAL, false)

        // When offline, fetchReferDetails is passed as the callback for the no-internet view,
        // which is tied to the no-internet layout and the data container. Otherwise it runs
        // immediately.
        if (!Utils.isNetworkAvailable(this@ReferAndEarnActivityKt)) {
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.lnrViewData) {
                fetchReferDetails()
            }
        } else {
            fetchReferDetails()
        }
    }

    fun setupListeners() {
        // One touch listener handles clicks on child views, dispatching by view id. Plain row taps
        // do nothing.
        rvList.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                // This is null until an adapter exists, and an adapter is only created after a
                // fetch that returned at least one step.
                val referEarnStep = referAndEarnAdapterKt?.data?.get(position) as ReferEarnStep?

                if (view!!.id == R.id.btnAction) {
                    // Builds the shared text as share message, referral code and download link
                    // joined by single spaces. For example, "Use my code" and "ABC123" give "Use
                    // my code ABC123 " followed by the link string.
                    Utils.startShare(this@ReferAndEarnActivityKt, null, "text/plain", "Share via",
                        shareText + " " + referralCode + " " + getString(R.string.app_download_link), true, "ReferAndEarn", "ReferAndEarn")

                    // Logging runs inside a try block, so an exception from reading the current
                    // user or from logging only prints a stack trace and does not undo the share.
                    try {
                        FirebaseHelper.getInstance(this@ReferAndEarnActivityKt)
                            .logEvent(
                                "refer_now",
                                "user_id", NorviRex.getApp().currentUser.userId.toString()
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (view.id == R.id.lnrActiveView) {
                    // A step can be redeemed only while it is unlocked (isUnlock 1) and not yet
                    // redeemed (isRedeem 0). The type picks the endpoint, and any type other than
                    // "pro" or "market" is ignored.
                    if (referEarnStep != null && referEarnStep.isRedeem == 0 && referEarnStep.isUnlock == 1) {
                        if (referEarnStep.type.equals("pro")) {
                            purchaseProStep(referEarnStep)
                        } else if (referEarnStep.type.equals("market")) {
                            purchaseMarketStep(referEarnStep)
                        }
                    }
                } else if (view.id == R.id.btnContact) {
                    // The contact action applies only to unlocked "crictshirt" steps. The message
                    // includes the user's country code immediately followed by the mobile number,
                    // with no separator.
                    if (referEarnStep?.type.equals("crictshirt") && referEarnStep != null && referEarnStep.isUnlock == 1) {
                        Utils.startShareWhatsAppStatus(this@ReferAndEarnActivityKt, getString(
                            R.string.cric_tshirt_contact,
                            NorviRex.getApp().currentUser.countryCode + NorviRex.getApp().currentUser.mobile), getString(R.string.contact_phone_number))
                    }
                }
            }
        })

        // The footer share button sends the same text as the row's action button but logs
        // "share_code" instead of "refer_now".
        lnrShare.setOnClickListener {
            Utils.startShare(this@ReferAndEarnActivityKt, null, "text/plain", "Share via",
                    shareText + " " + referralCode + " " + getString(R.string.app_download_link), true, "ReferAndEarn", "ReferAndEarn")

            try {
                FirebaseHelper.getInstance(this@ReferAndEarnActivityKt)
                    .logEvent(
                        "share_code",
                        "user_id", NorviRex.getApp().currentUser.userId.toString()
                    )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun fetchReferDetails() {

        // Guests return before any request, so no progress dialog is shown and the list stays
        // empty.
        if (NorviRex.getApp().isGuestUser)
            return

        val call =
                NorviRex.apiClient.referAndEarnDetails(Utils.udid(this), NorviRex.getApp().accessToken, NorviRex.getApp().getCurrentUser().getUserId())
        // The progress dialog is created only after the call object is built. Both the error
        // branch and the success branch of the callback hide it.
        dialog = Utils.showProgress(this@ReferAndEarnActivityKt, true)

        ApiCallManager.enqueue("referAndEarnDetails", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err " + err)
                    Utils.hideProgress(dialog)
                    // On error the data container is hidden. The error message is passed along but
                    // does not affect visibility.
                    emptyViewVisibility(true, err.message)
                    return
                }
                val jsonObject = response!!.jsonObject

                Logger.d("referAndEarnDetails " + jsonObject)
                try {
                    val gson = Gson()
                    // A missing "steps" array is treated as empty. A missing "footer_content" is
                    // treated as an empty object, so optString yields empty strings for its
                    // fields.
                    val stepsArray = jsonObject.optJSONArray("steps") ?: JSONArray()

                    // The list is cleared before refilling, so a refetch after redeeming replaces
                    // the steps instead of appending duplicates.
                    referStepsList.clear()
                    var i = 0
                    val len = stepsArray.length()
                    while (i < len) {
                        // Each array element is turned back into a string and parsed by Gson into
                        // a ReferEarnStep.
                        val referEarnDetails = gson.fromJson(stepsArray.get(i).toString(), ReferEarnStep::class.java)

                        referStepsList.add(referEarnDetails)
                        i++
                    }
                    tvReferAndEarnTitle.text = jsonObject.optString("description")
                    val footerContent = jsonObject.optJSONObject("footer_content") ?: JSONObject()
                    // For example, text "Your code:" and code "ABC123" display as "Your code:
                    // ABC123".
                    tvReferralCode.text = footerContent.optString("text") + " " + footerContent.optString("code")
                    tvShare.text = footerContent.optString("button_text")
                    shareText = footerContent.optString("share_message")
                    referralCode = footerContent.optString("code")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // A new adapter is created on every fetch that returns steps. With no steps, no
                // adapter is set and the data container's visibility is left unchanged.
                if (referStepsList.size > 0) {
                    referAndEarnAdapterKt = ReferAndEarnAdapterKt(R.layout.raw_refer_and_earn, this@ReferAndEarnActivityKt.referStepsList)
                    rvList.adapter = referAndEarnAdapterKt
                    emptyViewVisibility(false, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Passing true hides lnrViewData and passing false shows it. The message parameter is not
     * read.
     */
    fun emptyViewVisibility(isDisplayEmptyMessage: Boolean, message: String) {
        if (isDisplayEmptyMessage) {
            lnrViewData.visibility = View.GONE
        } else {
            lnrViewData.visibility = View.VISIBLE
        }
    }

    /**
     * Sends the step's plan_id, payment_id, price and expire_day as a JSON body to the pro
     * redemption endpoint.
     */
    fun purchaseProStep(referEarnStep: ReferEarnStep?) {
        dialog = Utils.showProgress(this@ReferAndEarnActivityKt, true)
        val jsonObject = JsonObject()
        jsonObject.addProperty("plan_id", referEarnStep?.planId)
        jsonObject.addProperty("payment_id", referEarnStep?.paymentId)
        jsonObject.addProperty("price", referEarnStep?.price)
        jsonObject.addProperty("expire_day", referEarnStep?.expireDay)

        ApiCallManager.enqueue("makeReferAndEarnPro",
                NorviRex.apiClient.makeReferAndEarnPro(Utils.udid(this), NorviRex.getApp().accessToken, jsonObject),
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                        // The progress dialog is hidden before the error check, so both outcomes
                        // clear it.
                        Utils.hideProgress(dialog)

                        if (err != null) {
                            Logger.d("makeReferAndEarnPro err" + err)
                            showBottomErrorBar(this@ReferAndEarnActivityKt, "", err.message)
                            return
                        }

                        Logger.d("makeReferAndEarnPro" + baseResponse?.jsonObject)
                        if (baseResponse != null) {
                            val jsonResponse = baseResponse.jsonObject
                            // The cached user is marked as pro and as a valid device, then saved
                            // through loginUser. showProSuccessAlert later requires isValidDevice
                            // == 1 before it opens insights.
                            val user = NorviRex.getApp().currentUser!!
                            user.isPro = 1
                            user.isValidDevice = 1
                            NorviRex.getApp().loginUser(user.toJson())

                            showProSuccessAlert(jsonResponse.optString("message"))
                            // Refetching refreshes the steps' redeem state. It shows a new
                            // progress dialog and rebuilds the adapter.
                            fetchReferDetails()
                        }
                    }
                })
    }

    fun purchaseMarketStep(referEarnStep: ReferEarnStep?) {

        dialog = Utils.showProgress(this@ReferAndEarnActivityKt, true)
        val jsonObject = JsonObject()
        jsonObject.addProperty("plan_id", referEarnStep?.planId)
        jsonObject.addProperty("payment_id", referEarnStep?.paymentId)
        // The market endpoint receives the step price under "amount" rather than "price". The
        // cached user is not modified on this path.
        jsonObject.addProperty("amount", referEarnStep?.price)
        jsonObject.addProperty("expire_day", referEarnStep?.expireDay)

        ApiCallManager.enqueue("makeReferAndEarnMarketPost",
                NorviRex.apiClient.makeReferAndEarnMarketPost(Utils.udid(this), NorviRex.getApp().accessToken, jsonObject),
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                        Utils.hideProgress(dialog)

                        if (err != null) {
                            Logger.d("makeReferAndEarnMarketPost err" + err)
                            showBottomErrorBar(this@ReferAndEarnActivityKt, "", err.message)
                            return
                        }

                        Logger.d("makeReferAndEarnMarketPost" + baseResponse?.jsonObject)
                        if (baseResponse != null) {
                            val jsonResponse = baseResponse.jsonObject
                            showMarketSuccessAlert(jsonResponse.optString("message"))
                            fetchReferDetails()
                        }
                    }
                })
    }

    /**
     * Only the positive button is handled. It runs checkMarketCountryEnable, and on success opens
     * the category chooser for a result with REQUEST_ADD_UPDATE_POST. The error callback does
     * nothing.
     */
    fun showMarketSuccessAlert(message: String) {
        val listener = View.OnClickListener { p0 ->
            if (p0!!.id == R.id.btnPositive) {
                checkMarketCountryEnable(this@ReferAndEarnActivityKt, object : OnCallBackResponse {
                    override fun doOnSuccess(response: Any?) {

                        val chooseCategory = Intent(this@ReferAndEarnActivityKt, ActivityChooseCategoryKt::class.java)
                        startActivityForResult(chooseCategory, MarketPlaceFragmentKt.REQUEST_ADD_UPDATE_POST)
                        Utils.activityChangeAnimationSlide(this@ReferAndEarnActivityKt, true)
                    }

                    override fun doOnError(err: Any?) {
                    }
                }, false)
            }
        }
        Utils.showAlertCustomWithImage(this, R.drawable.modal_graphic, getString(R.string.congratulations), message, getString(R.string.post), getString(R.string.not_now), listener)
    }

    fun showProSuccessAlert(message: String) {
        val listener = View.OnClickListener { p0 ->
            if (p0!!.id == R.id.btnPositive) {
                val user = NorviRex.getApp().currentUser

                // Insights open for the user's own id only when isValidDevice is 1. The activity's
                // simple class name is passed as "pro_from_tag".
                if (user != null && user.isValidDevice == 1) {
                    val intent = Intent(this@ReferAndEarnActivityKt, PlayerInsighsActivity::class.java)
                    intent.putExtra("playerId", user.userId)
                    intent.putExtra("pro_from_tag", ReferAndEarnActivityKt::class.java.simpleName)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ReferAndEarnActivityKt, true)
                }
            }
        }

        Utils.showAlertCustomWithImage(this, R.drawable.modal_graphic, getString(R.string.congratulations), message, getString(R.string.my_insights), getString(R.string.not_now), listener)
    }
}
