/*
 * Builds a confirmation dialog whose title and message come from a JSON string argument.
 * Confirming calls onCancelSubscription when the host is ProLandingScreenActivityKt and does
 * nothing under any other host.
 */
package com.norvirex.norvirex.user

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.R
import com.norvirex.norvirex.insights.ProLandingScreenActivityKt
import org.json.JSONObject

/**
 * Asks to confirm cancelling the Pro subscription, with the server's texts ("extra_popup_data":
 * title, description); on confirm the Pro screen cancels it.
 */
class CancelMembershipDialogFragmentKt : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing argument or the literal text "null" becomes an empty object, so the title
        // falls back to the cancel_membership string and the message stays blank.
        val popup = JSONObject(arguments?.getString("extra_popup_data").takeUnless { it == null || it == "null" } ?: "{}")
        return AlertDialog.Builder(requireContext())
            .setTitle(popup.optString("title", getString(R.string.cancel_membership)))
            .setMessage(popup.optString("description"))
            .setPositiveButton(R.string.cancel_membership) { _, _ -> (activity as? ProLandingScreenActivityKt)?.onCancelSubscription() }
            .setNegativeButton(R.string.not_now, null)
            .create()
    }

    companion object {
        fun newInstance() = CancelMembershipDialogFragmentKt()
    }
}
