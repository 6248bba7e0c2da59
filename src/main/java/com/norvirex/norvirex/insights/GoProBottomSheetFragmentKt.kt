package com.norvirex.norvirex.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvirex.norvirex.R

/** The sheet that asks a user to go Pro for a locked feature; source names where it was opened. */
class GoProBottomSheetFragmentKt : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_go_pro_bottom_sheet, container, false)

    companion object {
        const val EXTRA_SOURCE = "extra_source"

        fun newInstance(source: String): GoProBottomSheetFragmentKt {
            val fragment = GoProBottomSheetFragmentKt()
            fragment.arguments = Bundle().apply { putString(EXTRA_SOURCE, source) }
            return fragment
        }
    }
}
