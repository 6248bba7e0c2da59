/*
 * Runs the T-shirt claim form. onCreate builds a horizontal size list and asks the server for the
 * claim data; the answer goes to ClaimTShirtsDataCallback, which is given the progress dialog and
 * this screen. onSubmit checks that a size is picked and the required fields are filled. It then
 * either sends the claim at once or first opens the payment screen with request code 7. A payment
 * that comes back RESULT_OK with its "BUY_T_SHIRTS" flag set leads to the same sendClaim, which
 * reads each field trimmed and the size at the adapter's selectedPos.
 */
package com.norvirex.norvirex.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.JsonObject
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.model.ClaimTShirtData
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.user.adapter.TShirtSizeAdapterKt

/**
 * Claiming the T-shirt that comes with a yearly Pro plan: the form (size, name and number on the shirt, address)
 * that getClaimTShirtsData sets up, sent by addClaimTShirtData; where the claim is paid, the payment comes first.
 */
class ClaimTShirtActivityKt : BaseActivity() {
    /**
     * Holds the server's claim settings: limits for the counters, isEnablePaymentFlow, and the
     * plan, price and currency for the payment. It is read with ?. everywhere, so while it is null
     * the fallback limits apply, there is no payment step, and payment details would be null.
     */
    var claimTShirtData: ClaimTShirtData? = null
    var tShirtSizeAdapterKt: TShirtSizeAdapterKt? = null
    var isSuccess = false
    /**
     * Ties the payment screen's result to this form in onActivityResult; any other request code is
     * ignored there.
     */
    private val paymentRequestCode = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim_tshirt)
        setTitle(R.string.claim_tshirt)
        val sizes = findViewById<RecyclerView>(R.id.rvSize)
        sizes.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // A tap selects that size in the adapter. While tShirtSizeAdapterKt is null the tap does
        // nothing, and onSubmit also returns early.
        sizes.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                tShirtSizeAdapterKt?.setSelection(position)
            }
        })
        findViewById<View>(R.id.btnSubmit).setOnClickListener { onSubmit() }
        findViewById<View>(R.id.btnSecondaryAction).setOnClickListener { finish() }
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getClaimTShirtsData", NorviRex.apiClient.getClaimTShirtsData(Utils.udid(this),
            NorviRex.getApp().accessToken), ClaimTShirtsDataCallback(dialog, this))
    }

    /** The name and number fields count their letters against their limits. */
    fun setupInputs() {
        // The limit is read again on each change, so the server's limits apply once
        // claimTShirtData is set; before that, 15 and 5 apply.
        counter(R.id.edtName, R.id.tvNameCharacterLimit) { claimTShirtData?.setting?.tshirtnamelimit ?: 15 }
        counter(R.id.edtNumber, R.id.tvNumberCharacterLimit) { claimTShirtData?.setting?.tshirtnumberlimit ?: 5 }
    }

    private fun counter(field: Int, label: Int, limit: () -> Int?) {
        findViewById<EditText>(field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Example: typing "ROHIT" with no settings yet makes the name label read "5/15".
                // The count is only shown here, not enforced.
                findViewById<TextView>(label).text = "${s.length}/${limit()}"
            }
        })
    }

    /**
     * Trimmed, so a field of only spaces counts as empty in onSubmit and would be sent as an empty
     * string.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun onSubmit() {
        val adapter = tShirtSizeAdapterKt ?: return
        // Landmark is not in this list: it may be left empty and is still sent.
        val required = listOf(R.id.edtName, R.id.edtNumber, R.id.edtFirstName, R.id.edtLastName, R.id.edtFlatApartment,
            R.id.edtAreaOrColony, R.id.edtPinCode)
        // The checks run in this order, so a missing size is reported before missing fields, and
        // one tap shows only one bar.
        if (adapter.selectedPos < 0) {
            showBottomErrorBar(getString(R.string.error_select_tshirt_size))
        } else if (required.any { text(it).isEmpty() }) {
            showBottomErrorBar(getString(R.string.error_fill_tshirt_details))
        } else if (claimTShirtData?.isEnablePaymentFlow == 1) {
            val details = PaymentRequestDetails()
            details.paymentFor = "BUY_T_SHIRTS"
            details.title = getString(R.string.btn_buy_your_t_shirt)
            details.planId = claimTShirtData?.planId
            details.price = claimTShirtData?.price
            details.currency = claimTShirtData?.currency
            // The payment result returns to onActivityResult under paymentRequestCode.
            startActivityForResult(Intent(this, MakePaymentActivityKt::class.java).putExtra("extra_payment_details", details), paymentRequestCode)
        } else {
            sendClaim()
        }
    }

    private fun sendClaim() {
        val request = JsonObject()
        // The size sent is the one at selectedPos, which onSubmit has already checked is not
        // negative.
        request.addProperty("size", tShirtSizeAdapterKt!!.data[tShirtSizeAdapterKt!!.selectedPos].size)
        listOf("tshirt_name" to R.id.edtName, "tshirt_number" to R.id.edtNumber, "first_name" to R.id.edtFirstName,
            "last_name" to R.id.edtLastName, "street_apartment" to R.id.edtFlatApartment, "street_area" to R.id.edtAreaOrColony,
            "landmark" to R.id.edtLandmark, "pincode" to R.id.edtPinCode).forEach { (key, id) -> request.addProperty(key, text(id)) }
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("addClaimTShirtData", NorviRex.apiClient.addClaimTShirtData(Utils.udid(this),
            NorviRex.getApp().accessToken, request), ClaimTShirtAddCallback(dialog, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The claim is sent only when the result carries "BUY_T_SHIRTS" true; a cancelled or
        // failed payment leaves the form as it was.
        if (requestCode == paymentRequestCode && resultCode == Activity.RESULT_OK && data?.getBooleanExtra("BUY_T_SHIRTS", false) == true) {
            sendClaim()
        }
    }
}
