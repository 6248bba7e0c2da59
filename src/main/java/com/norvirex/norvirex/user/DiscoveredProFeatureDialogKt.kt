package com.norvirex.norvirex.user

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.R

/** The paywall of a Pro feature (the first commit has no such dialog): says it needs Pro. */
class DiscoveredProFeatureDialogKt : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.pro_feature_title)
            .setMessage(R.string.pro_feature_msg)
            .setPositiveButton(R.string.btn_ok, null)
            .create()

    companion object {
        fun newInstance(paywallType: String): DiscoveredProFeatureDialogKt {
            val dialog = DiscoveredProFeatureDialogKt()
            dialog.arguments = Bundle().apply { putString("paywall_type", paywallType) }
            return dialog
        }
    }
}
