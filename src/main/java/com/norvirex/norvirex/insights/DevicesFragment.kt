package com.norvirex.norvirex.insights

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.R

/**
 * The dialog that tells a Pro user that this device is not one of the plan's registered devices,
 * in its shortest form (the first commit lacks it).
 */
class DevicesFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(R.string.title_devices).setMessage(R.string.msg_device_not_registered)
            .setPositiveButton(android.R.string.ok, null).create()

    companion object {
        fun newInstance() = DevicesFragment()
    }
}
