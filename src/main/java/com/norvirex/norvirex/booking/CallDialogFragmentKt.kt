package com.norvirex.norvirex.booking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R

/**
 * The call dialog of a listing: its title and each of its numbers (primary, secondary, landline);
 * a tap on a number tells the host screen (ActionCallListener) and opens the dialler with it.
 */
class CallDialogFragmentKt : DialogFragment() {

    /** The host screen hears each call. */
    interface ActionCallListener {
        fun onTapCall()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_call, container, false)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tvTitle).text = args.getString("dialog_title")
        val numbers = view.findViewById<LinearLayout>(R.id.layNumbers)
        for (key in arrayOf("primaryNumber", "secondaryNumber", "landlineNumber")) {
            val number = args.getString(key)
            if (Utils.isEmptyString(number)) continue
            val row = inflater.inflate(R.layout.raw_booking_list_row, numbers, false)
            row.findViewById<TextView>(R.id.tvRowText).text = number
            row.setOnClickListener {
                (activity as? ActionCallListener)?.onTapCall()
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
                dismiss()
            }
            numbers.addView(row)
        }
        return view
    }

    companion object {
        fun newInstance() = CallDialogFragmentKt()
    }
}
