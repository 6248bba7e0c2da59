/*
 * Shows a bottom sheet whose whole content is a padded text view holding the set-PIN string;
 * callers obtain the sheet through newInstance.
 */
package com.norvirex.norvirex.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvirex.norvirex.R

/** Setting the user's PIN: not in this checkout, so only its titled sheet. */
class SetResetPinBottomSheetFragmentKt : BottomSheetDialogFragment() {
    /**
     * setPadding takes pixels, so the 48 is not scaled by screen density.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { setText(R.string.set_pin); setPadding(48, 48, 48, 48) }

    companion object {
        /**
         * Takes no arguments and sets no argument bundle.
         */
        fun newInstance() = SetResetPinBottomSheetFragmentKt()
    }
}
