/*
 * Builds a vertical list of radio buttons from the ball_types string array and checks the one
 * equal to the "ball_type" argument. A tap hands the chosen text to the hosting activity and
 * closes the dialog.
 */
package com.norvirex.norvirex.scorecardedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.R

/** Picks the match's ball type (the current one checked); the editor logs and sends the change. */
class BallTypeSelectionFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        for (type in resources.getStringArray(R.array.ball_types)) {
            list.addView(RadioButton(requireContext()).apply {
                text = type
                // Entries are matched by exact text, so if none equals the argument, no button is
                // checked.
                isChecked = type == arguments?.getString("ball_type")
                setOnClickListener {
                    (activity as ScoreboardEditActivityKt).setBallType(type)
                    dismiss()
                }
            })
        }
        return list
    }

    companion object {
        fun newInstance(ballType: String) = BallTypeSelectionFragment().apply {
            arguments = Bundle().apply { putString("ball_type", ballType) }
        }
    }
}
