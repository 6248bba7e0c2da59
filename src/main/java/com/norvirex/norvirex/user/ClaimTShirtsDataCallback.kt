/*
 * Loads the T-shirt claim form settings from the API and applies them to the activity's views. An
 * error hides the progress dialog and shows a bottom error bar. On success the JSON is parsed with
 * Gson into a ClaimTShirtData object kept on the activity. That object then drives the field
 * hints, the length limits and counters for name and number, the size list, the submit button
 * label, the terms note and the screen title. setupInputs runs after the hints and before the
 * filters. The size adapter is built on the first response and only refreshed on later ones.
 */
package com.norvirex.norvirex.user

import android.app.Dialog
import android.text.Html
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.ItemDecorator
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ClaimTShirtData
import com.norvirex.norvirex.user.adapter.TShirtSizeAdapterKt
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import org.json.JSONException

class ClaimTShirtsDataCallback(private val dialog: Dialog, private val activity: ClaimTShirtActivityKt) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            Utils.hideProgress(dialog)
            Logger.d("err $err")
            showBottomErrorBar(activity, err.getMessage())
            return
        }
        // The response data is expected to be a JSON object
        val jsonElement = response!!.data as JsonObject
        // When this is null the whole configuration block is skipped and only the dialog is
        // hidden.
        val jsonObject = response.getJsonObject()

        jsonObject?.let {
            Logger.d("getClaimTShirtsData $jsonObject")
            try {
                val gson = Gson()
                // Replaces any earlier data on the activity; every read below uses safe calls, so
                // a missing setting leaves a null hint.
                activity.claimTShirtData = gson.fromJson(jsonObject.toString(), ClaimTShirtData::class.java)

                activity.findViewById<TextInputLayout>(R.id.ilName).hint = activity.claimTShirtData?.setting?.tshirtnameplaceholder
                activity.findViewById<TextInputLayout>(R.id.ilNumber).hint = activity.claimTShirtData?.setting?.tshirtnumberplaceholder
                activity.findViewById<TextInputLayout>(R.id.ilFlatApartment).hint = activity.claimTShirtData?.setting?.streetApartmentPlaceholder
                activity.findViewById<TextInputLayout>(R.id.ilAreaOrColony).hint = activity.claimTShirtData?.setting?.streetAreaPlaceholder
                activity.findViewById<TextInputLayout>(R.id.ilPinCode).hint = activity.claimTShirtData?.setting?.pincodeplaceholder
                activity.findViewById<TextInputLayout>(R.id.ilFirstName).hint = activity.claimTShirtData?.setting?.firstNamePlaceholder
                activity.findViewById<TextInputLayout>(R.id.ilLastName).hint = activity.claimTShirtData?.setting?.lastNamePlaceholder
                activity.findViewById<TextInputLayout>(R.id.ilLandmark).hint = activity.claimTShirtData?.setting?.landmarkPlaceholder

                // The filter assignments below set a new array, replacing any filters the two
                // EditTexts already had.
                activity.setupInputs()

                // Falls back to 15 characters for the name and 5 for the number; a tshirtnamelimit
                // of 20 caps edtName at 20.
                activity.findViewById<EditText>(R.id.edtName).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(activity.claimTShirtData?.setting?.tshirtnamelimit ?: 15))
                activity.findViewById<EditText>(R.id.edtNumber).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(activity.claimTShirtData?.setting?.tshirtnumberlimit ?: 5))

                // The counter starts at zero over the same limit, so "0/15" appears when no
                // setting is given.
                activity.findViewById<TextView>(R.id.tvNameCharacterLimit).text = "0/" + (activity.claimTShirtData?.setting?.tshirtnamelimit ?: 15)

                activity.findViewById<TextView>(R.id.tvNumberCharacterLimit).text = "0/" + (activity.claimTShirtData?.setting?.tshirtnumberlimit ?: 5)

                // The decoration is added only when the adapter is first built, because each
                // addItemDecoration call stacks another one.
                if (activity.tShirtSizeAdapterKt == null) {
                    // If tShirtSizes is null the adapter stays null, and the next response goes
                    // through this branch again.
                    activity.tShirtSizeAdapterKt = activity.claimTShirtData?.tShirtSizes?.let { TShirtSizeAdapterKt(R.layout.raw_size_select, it) }
                    // 15 dp is converted to pixels, and the size count is passed in, or 0 when
                    // there is no list.
                    activity.findViewById<RecyclerView>(R.id.rvSize).addItemDecoration(ItemDecorator(0, Utils.convertDp2Pixels(activity, 15), 0, 0, activity.claimTShirtData?.tShirtSizes?.size ?: 0))
                    activity.findViewById<RecyclerView>(R.id.rvSize).adapter = activity.tShirtSizeAdapterKt
                } else {
                    activity.tShirtSizeAdapterKt?.notifyDataSetChanged()
                }

                // Payment mode is on only when the flag equals 1; null or any other value means a
                // free claim.
                val enablepayment = activity.claimTShirtData?.isEnablePaymentFlow != null && activity.claimTShirtData?.isEnablePaymentFlow==1
                activity.findViewById<com.norvirex.android.view.Button>(R.id.btnSubmit).setText(if (enablepayment) activity.getString(R.string.make_payment) else activity.getString(R.string.claim))
                // A blank or null terms field falls back to the string resource; either text is
                // rendered as HTML.
                activity.findViewById<com.norvirex.android.view.TextView>(R.id.tvNote).setText(Html.fromHtml(if (activity.claimTShirtData?.claimTshirtTTerms.isNullOrBlank()) activity.getString(R.string.teams_and_condition_claim_t_shirt) else activity.claimTShirtData?.claimTshirtTTerms))
                // Uses the same equals-1 test as the submit button, so the title and the button
                // always agree.
                activity.title = if (activity.claimTShirtData?.isEnablePaymentFlow==1) activity.getString(R.string.btn_buy_your_t_shirt) else activity.getString(R.string.btn_claim_your_t_shirt)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Runs whether or not a JSON object was present.
        Utils.hideProgress(dialog)
    }
}
