package com.norvirex.norvirex.insights

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.R

/** Tells a Pro user that this device isn't registered: remove one of the registered devices first. */
class DevicesFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.title_devices)
            .setMessage(R.string.msg_device_not_registered)
            .setPositiveButton(R.string.btn_ok, null)
            .create()

    companion object {
        fun newInstance() = DevicesFragment()
    }
}
