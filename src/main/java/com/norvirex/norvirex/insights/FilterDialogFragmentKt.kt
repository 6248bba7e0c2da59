package com.norvirex.norvirex.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.model.FilterModel

/**
 * A dialog of options ("filter_data", titled "dialog_title"): a tap tells the host screen
 * (an InsightsFilter) the option's index and the dialog's "filterType", and closes the dialog.
 */
class FilterDialogFragmentKt : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(requireContext()).apply { text = args.getString("dialog_title") })
        args.getParcelableArrayList<FilterModel>("filter_data")?.forEachIndexed { index, option ->
            list.addView(TextView(requireContext()).apply {
                text = option.name
                isSelected = index == args.getInt("selectedFilter", -1)
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    (activity as InsightsFilter).onApplyFilter(index, args.getString("filterType"))
                    dismiss()
                }
            })
        }
        return list
    }

    companion object {
        fun newInstance() = FilterDialogFragmentKt()
    }
}
