/*
 * Takes a UPI id typed by the user and asks Razorpay whether it is a valid VPA. On success it
 * hands the id to the hosting MakePaymentActivityKt as its other VPA, selects the "upi" method,
 * closes the sheet and starts the payment. razorpay is supplied only through newInstance; when it
 * is null, a tap does nothing.
 */
package com.norvirex.norvirex.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.R
import com.razorpay.Razorpay
import com.razorpay.ValidateVpaCallback
import org.json.JSONObject

/** Sheet where the user types a UPI id (VPA); a valid one is paid with by UPI collect. */
class EnterUPIBottomSheetFragmentKt : BottomSheetDialogFragment() {
    var razorpay: Razorpay? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_enter_upi_bottom_sheet, container, false)
        view.findViewById<Button>(R.id.btnVerifyAndPay).setOnClickListener {
            val vpa = view.findViewById<EditText>(R.id.edtUpiId).text.toString().trim()
            // The id is trimmed first. A response without a true "success" flag and a failed check
            // both show the same invalid-id error.
            razorpay?.isValidVpa(vpa, object : ValidateVpaCallback {
                override fun onResponse(response: JSONObject) {
                    if (!response.optBoolean("success")) {
                        activity?.showBottomErrorBar(getString(R.string.error_invalid_upi_id))
                        return
                    }
                    // The host must be MakePaymentActivityKt, or the cast throws. The VPA and the
                    // method are set before onPayNowClick is called.
                    val payment = activity as MakePaymentActivityKt
                    payment.otherVPA = vpa
                    payment.onPaymentMethodSelected("upi")
                    dismiss()
                    payment.onPayNowClick()
                }

                override fun onFailure() {
                    activity?.showBottomErrorBar(getString(R.string.error_invalid_upi_id))
                }
            })
        }
        return view
    }

    companion object {
        fun newInstance(razorpay: Razorpay?) = EnterUPIBottomSheetFragmentKt().also { it.razorpay = razorpay }
    }
}
