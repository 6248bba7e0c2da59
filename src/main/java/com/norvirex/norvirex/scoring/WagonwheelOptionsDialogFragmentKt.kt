/*
 * Shows a dialog of three wagon-wheel switches for one match and writes them back to the app
 * preferences when Done is tapped. Every key ends with the match id, so each match keeps its own
 * settings. Closing the dialog any other way leaves the stored values as they were.
 */
package com.norvirex.norvirex.scoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.norvirex.R

/**
 * The match's ("match_id") wagon-wheel input options, titled "dialog_title": the wagon wheel for dot
 * balls, for 1s to 3s, and the shot type; Done keeps them in the match's preferences.
 */
class WagonwheelOptionsDialogFragmentKt : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the fragment has no arguments, and newInstance sets none,
        // so the caller must attach a bundle with match_id and dialog_title before showing the
        // dialog.
        val matchId = requireArguments().getInt("match_id")
        val preferences = PreferenceUtil.getInstance(requireContext(), AppConstants.APP_PREF)
        val view = inflater.inflate(R.layout.dialog_wagonwheel_options, container, false)
        view.findViewById<TextView>(R.id.tvDialogTitle).text = requireArguments().getString("dialog_title")
        val cbDotBall = view.findViewById<CheckBox>(R.id.cbDotBall)
        val cbSmallRuns = view.findViewById<CheckBox>(R.id.cbSmallRuns)
        val cbShotSelection = view.findViewById<CheckBox>(R.id.cbShotSelection)
        cbDotBall.isChecked = preferences.getBoolean("waagon_eneble_dot_ball-$matchId", true)
        cbSmallRuns.isChecked = preferences.getBoolean("waagon_eneble_small_runs-$matchId", true)
        // The stored flag means shot selection is switched off, so the box shows its inverse; with
        // nothing stored, the default true leaves the box unchecked.
        cbShotSelection.isChecked = !preferences.getBoolean("pref_key_desable_shot_selection-$matchId", true)
        view.findViewById<View>(R.id.btnDone).setOnClickListener {
            preferences.putBoolean("waagon_eneble_dot_ball-$matchId", cbDotBall.isChecked)
            preferences.putBoolean("waagon_eneble_small_runs-$matchId", cbSmallRuns.isChecked)
            // Stored inverted again, so a ticked box writes false under the disable key.
            preferences.putBoolean("pref_key_desable_shot_selection-$matchId", !cbShotSelection.isChecked)
            dismiss()
        }
        return view
    }

    companion object {
        fun newInstance() = WagonwheelOptionsDialogFragmentKt()
    }
}
