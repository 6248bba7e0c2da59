package com.norvirex.norvirex.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.R

/** Adding or verifying the user's e-mail address: not in this checkout, so only its titled dialog. */
class VerifyEmailDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { setText(R.string.verify_email); setPadding(48, 48, 48, 48) }

    companion object {
        fun newInstance(type: Int, email: String) = VerifyEmailDialogFragment()
    }
}
