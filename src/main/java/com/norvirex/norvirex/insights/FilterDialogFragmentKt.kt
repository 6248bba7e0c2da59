/*
 * Shows a single-choice list of FilterModel names from the "filter_data" argument, with the index
 * in "selectedFilter" checked. A tap passes the tapped position and the "filterType" argument to
 * the host, then dismisses. A host that does not implement InsightsFilter receives nothing.
 */
package com.norvirex.norvirex.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FilterModel

/**
 * Lists the filter options of its arguments ("filter_data", titled "dialog_title", the chosen one
 * "selectedFilter" checked); a tap reports the option's index and the "filterType" to the host
 * (an InsightsFilter) and closes.
 */
class FilterDialogFragmentKt : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_filter_dialog, container, false)
        val args = requireArguments()
        // A missing list gives an empty dialog instead of a crash.
        val filters = args.getParcelableArrayList<FilterModel>("filter_data") ?: arrayListOf()
        view.findViewById<TextView>(R.id.tvDialogTitle).text = args.getString("dialog_title")
        val list = view.findViewById<ListView>(R.id.listFilter)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, filters.map { it.name })
        // getInt defaults to 0, so without "selectedFilter" the first option is checked.
        list.setItemChecked(args.getInt("selectedFilter"), true)
        // The reported index is a position in filter_data, so the host must read it against the
        // same list it sent.
        list.setOnItemClickListener { _, _, position, _ ->
            (activity as? InsightsFilter)?.onApplyFilter(position, args.getString("filterType"))
            dismissAllowingStateLoss()
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance() = FilterDialogFragmentKt()
    }
}
