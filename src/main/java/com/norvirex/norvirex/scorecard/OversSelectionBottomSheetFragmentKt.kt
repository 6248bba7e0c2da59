package com.norvirex.norvirex.scorecard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvirex.norvirex.R

/**
 * Picks the overs whose wides and no-balls are ignored: one box per over from 1 to the argument
 * "match_overs", ticked when the argument "overs" (comma-separated, e.g. "1,2,6") holds it. Done
 * hands the ticked overs, in that form, to TournamentSettingsActivityKt.setSelectedOvers.
 */
class OversSelectionBottomSheetFragmentKt : BottomSheetDialogFragment() {

    companion object {
        fun newInstance() = OversSelectionBottomSheetFragmentKt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val selected = arguments?.getString("overs", "")!!.split(",")
        val grid = GridLayout(requireContext()).apply { columnCount = 5 }
        val boxes = (1..(arguments?.getInt("match_overs") ?: 0)).map { over ->
            CheckBox(requireContext()).apply {
                text = "$over"
                isChecked = selected.contains("$over")
                grid.addView(this)
            }
        }
        val btnDone = Button(requireContext()).apply {
            setText(R.string.btn_done)
            setOnClickListener {
                (activity as TournamentSettingsActivityKt).setSelectedOvers(boxes.filter { it.isChecked }.joinToString(",") { it.text })
                dismiss()
            }
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(ScrollView(requireContext()).apply { addView(grid) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(btnDone)
        }
    }
}
