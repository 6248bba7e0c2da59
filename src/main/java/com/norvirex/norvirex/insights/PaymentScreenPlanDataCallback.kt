/*
 * Handles the reply to the payment screen's plan-data request and fills the plan card of
 * MakePaymentActivityKt. It first dismisses the progress dialog. On error it shows the message in
 * a bottom bar and stops. On success it parses the data into a PaymentScreenPlanData and stores it
 * in activity.paymentScreenPlanData before any view is touched, so every later step reads that one
 * shared field. Price, icon, feature list, promo-code and subscription sections are then shown or
 * hidden according to the model's fields.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONException

class PaymentScreenPlanDataCallback(
    private val dialog: Dialog,
    private val activity: MakePaymentActivityKt
) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        // Dismissing the progress dialog before the error check closes it on both the error path
        // and the success path.
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
            activity.showBottomErrorBar(err.message)
            return
        }

        // With no error, the reply must carry a JsonObject in data, or the non-null assertion or
        // the cast throws outside the try block.
        val data = response!!.data as JsonObject
        Logger.d("getPaymentScreenPlanData $data")

        try {
            val gson = Gson()
            activity.paymentScreenPlanData = gson.fromJson(data.toString(), PaymentScreenPlanData::class.java)
            activity.findViewById<LinearLayout>(R.id.lnrPlanDetails).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tvPlanDetailsTitle).text = activity.getString(R.string.plan)
            activity.findViewById<TextView>(R.id.tvPlanName).text = activity.paymentScreenPlanData?.title
            activity.findViewById<TextView>(R.id.tvPricePlanText).text = activity.paymentScreenPlanData?.planNote
            // The two fields are joined with no separator, so currency "₹" and originalPrice "999"
            // show "₹999". A null field would show as the text "null".
            activity.findViewById<TextView>(R.id.tvPrice).text =
                "${activity.paymentScreenPlanData?.currency}${activity.paymentScreenPlanData?.originalPrice}"
            // OR-ing the flag keeps the paint flags the view already has and adds the
            // strike-through, marking this as the price before discount.
            activity.findViewById<TextView>(R.id.tvPrice).paintFlags =
                activity.findViewById<TextView>(R.id.tvPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            activity.findViewById<TextView>(R.id.tvFinalPrice).text = "${activity.paymentScreenPlanData?.currency}${activity.paymentScreenPlanData?.actualPrice}"

            // isNullOrBlank hides the struck price when originalPrice is null, "" or only
            // whitespace. This overrides the text set just above.
            if (activity.paymentScreenPlanData?.originalPrice.isNullOrBlank()) {
                activity.findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
            } else {
                activity.findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
            }

            // With no icon URL the icon view is hidden. Otherwise the image is loaded from the URL
            // into that view.
            if (activity.paymentScreenPlanData?.icon.isNullOrEmpty()) {
                activity.findViewById<AppCompatImageView>(R.id.ivPlanIcon).visibility = View.GONE
            } else {
                Utils.setImageFromUrl(
                    activity,
                    activity.paymentScreenPlanData?.icon,
                    activity.findViewById<AppCompatImageView>(R.id.ivPlanIcon),
                    true, true, -1, false, null, "", ""
                )
            }

            // The comparison with true makes a null model or a null feature list count as empty.
            // In that case no adapter is set, and the list keeps whatever adapter it already had.
            if (activity.paymentScreenPlanData?.featuresData?.isNotEmpty() == true) {
                val adapter = PaymentScreenFeaturesAdapterKt(
                    R.layout.raw_make_payment_plan_features,
                    activity.paymentScreenPlanData?.featuresData!!
                )
                activity.findViewById<RecyclerView>(R.id.recyclerViewPlanFeatures).adapter = adapter
            }

            // Only the value 1 shows the promo-code input. Any other value, including null, hides
            // both the input row and the applied row.
            if (activity.paymentScreenPlanData?.isPromocodeApplicable == 1) {
                activity.findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.lnrAppliedPromoCode).visibility = View.GONE
                if (!activity.paymentScreenPlanData?.defaultPromocode.isNullOrEmpty()) {
                    activity.findViewById<EditText>(R.id.edtPromoCode).setText(activity.paymentScreenPlanData?.defaultPromocode)
                    // Filling in the default code and then calling callOnClick runs the Apply
                    // button's own click handler. If no listener is attached to tvApply yet,
                    // callOnClick does nothing.
                    activity.findViewById<TextView>(R.id.tvApply).callOnClick()
                }
            } else {
                activity.findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.lnrAppliedPromoCode).visibility = View.GONE
            }

            // With flag 1, only the UPI container's visibility is set here. The card container
            // keeps its current visibility while its text is updated. Both texts come from the
            // same string resource, formatted with planDuration.
            if (activity.paymentScreenPlanData?.isSubscriptionEnabledForPlan == 1) {
                activity.findViewById<RelativeLayout>(R.id.rtlUPISubscription).visibility = View.VISIBLE
                val messageUpi = activity.getString(
                    R.string.payment_subscription_note,
                    activity.paymentScreenPlanData?.planDuration
                )
                activity.findViewById<TextView>(R.id.tvUPISubscriptionText).text = Utils.getSpanTextSingle(
                    activity, messageUpi, activity.paymentScreenPlanData?.planDuration
                )

                val messageCard = activity.getString(
                    R.string.payment_subscription_note,
                    activity.paymentScreenPlanData?.planDuration
                )
                activity.findViewById<TextView>(R.id.tvCardSubscriptionText).text = Utils.getSpanTextSingle(
                    activity, messageCard, activity.paymentScreenPlanData?.planDuration
                )

            } else {
                // For any value other than 1, including null, both subscription containers are
                // hidden.
                activity.findViewById<RelativeLayout>(R.id.rtlUPISubscription).visibility = View.GONE
                activity.findViewById<RelativeLayout>(R.id.rtlCardSubscription).visibility = View.GONE
            }

        } catch (e: JSONException) {
            // Only JSONException is caught here. A failure at this point leaves any views already
            // set in place.
            e.printStackTrace()
        }
    }
}
