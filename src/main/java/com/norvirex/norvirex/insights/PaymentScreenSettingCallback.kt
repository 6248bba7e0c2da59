/*
 * Handles the payment-screen settings reply. The raw JSON is stored in activity.responseJson, and
 * each payment section is then bound from it in turn: UPI, card, net banking and wallets. After
 * that the click listeners are set up and the screen is prepared. The card fallback click and the
 * offers request come last, so they run only once the listeners and sections exist.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import org.json.JSONException

class PaymentScreenSettingCallback(
    private val dialog: Dialog,
    private val activity: MakePaymentActivityKt
) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
            activity.showBottomErrorBar(err.message)
            return
        }

        activity.responseJson = response?.jsonObject
        Logger.d("getPaymentScreenSetting ${activity.responseJson}")

        try {
            val jsonObject = activity.responseJson
            // A missing reply or a missing key gives 0, which treats UPI intent as disabled.
            activity.isUPIIntentEnable = jsonObject?.optInt("is_enable_upi") ?: 0
            activity.bindUpiOptions(activity.responseJson)

            val jsonObjectCard = activity.responseJson?.optJSONObject("card")
            // getString throws JSONException when the card object has no "title". The catch then
            // skips every later step, including listener setup.
            activity.findViewById<TextView>(R.id.tvCreditDebitCards).text = jsonObjectCard?.getString("title")
            // The card row shows only when the card object exists and its is_enable equals 1.
            activity.findViewById<LinearLayout>(R.id.lnrCreditDebitCard).visibility =
                if (jsonObjectCard != null && jsonObjectCard.optInt("is_enable") == 1) View.VISIBLE else View.GONE

            activity.getNetBankingData(activity.responseJson)
            activity.bindWalletOptions(activity.responseJson)

            activity.setupClickListeners()
            activity.setupPaymentScreen()

            // Fall back to card payment when no UPI option is shown
            if (activity.findViewById<LinearLayout>(R.id.lnrUPIOptions).visibility == View.GONE) {
                activity.findViewById<TextView>(R.id.tvCreditDebitCards).callOnClick()
            }

            // Kotlin's nullable equals returns false when paymentRequestDetails is null. So active
            // offers load only for the value "go_pro".
            if (activity.paymentRequestDetails?.paymentFor.equals("go_pro")) {
                activity.loadProActiveOffers()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
