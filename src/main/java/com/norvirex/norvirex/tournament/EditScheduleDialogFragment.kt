/*
 * Parses the match's start into a Calendar. A date picker and then a time picker both write into
 * that same Calendar, and the time picker refreshes the shown text. Save copies the shown text
 * into the match, so the value handed to the activity keeps the yyyy-MM-dd'T'HH:mm:ss form it was
 * parsed from.
 */
package com.norvirex.norvirex.tournament

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.AutoScheduleMatchPreview
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Edits one match of the generated schedule ("extra_match_summary"): its start, a day between
 * "extra_min_date" and "extra_max_date" (the tournament's dates) and a time. Save hands the match
 * to ScheduleMatchAutoPreviewActivity.updateMatchInfo.
 */
class EditScheduleDialogFragment : DialogFragment() {

    /**
     * Locale.US keeps digits and layout fixed whatever the device locale, since this text is
     * stored back into the match.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_edit_schedule, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The match extra is required; without it the !! throws when the view is created.
        val match = requireArguments().getParcelable<AutoScheduleMatchPreview>("extra_match_summary")!!
        val start = Utils.getDateFromString(match.matchStartTime, "yyyy-MM-dd'T'HH:mm:ss")
        val tvStartTime = view.findViewById<TextView>(R.id.tvStartTime)
        view.findViewById<TextView>(R.id.tvTeams).text = match.teamAName + " vs " + match.teamBName
        tvStartTime.text = format.format(start.time)
        tvStartTime.setOnClickListener {
            val picker = DatePickerDialog(requireContext(), { _, year, month, day ->
                start.set(year, month, day)
                // The time picker opens only after a day is chosen. If it is cancelled, the
                // Calendar holds the new day but the text does not change, and since Save reads
                // the text, that day is not saved.
                TimePickerDialog(requireContext(), { _, hour, minute ->
                    start.set(java.util.Calendar.HOUR_OF_DAY, hour)
                    start.set(java.util.Calendar.MINUTE, minute)
                    tvStartTime.text = format.format(start.time)
                }, start.get(java.util.Calendar.HOUR_OF_DAY), start.get(java.util.Calendar.MINUTE), true).show()
            }, start.get(java.util.Calendar.YEAR), start.get(java.util.Calendar.MONTH), start.get(java.util.Calendar.DAY_OF_MONTH))
            // The limits are set each time the picker opens, and both date extras must parse in
            // the yyyy-MM-dd pattern.
            picker.datePicker.minDate = Utils.getDateFromString(requireArguments().getString("extra_min_date"), "yyyy-MM-dd").timeInMillis
            picker.datePicker.maxDate = Utils.getDateFromString(requireArguments().getString("extra_max_date"), "yyyy-MM-dd").timeInMillis
            picker.show()
        }
        view.findViewById<View>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            match.matchStartTime = tvStartTime.text.toString()
            (activity as ScheduleMatchAutoPreviewActivity).updateMatchInfo(match)
            dismiss()
        }
    }

    companion object {
        fun newInstance() = EditScheduleDialogFragment()
    }
}
