/*
 * Shows one tab's filter options as check boxes and keeps the shared FilterModel objects' isCheck
 * flags in step with taps. The hosting screen hands in the list through newInstance before the
 * view is built. onViewCreated then wires the adapter, the title, the search field and the tab
 * marker. Each change of checks ends in markTab, which tells a FilterCommonActivity or
 * FilterPlayerTeamActivity host whether this tab has any option checked.
 */
package com.norvirex.norvirex.filter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FilterModel

/**
 * One tab of a filter screen: its options with check boxes. A tap checks or unchecks an option
 * (one at a time when the bundle's "extra_is_multiple_selection" is false) and marks the tab at
 * the bundle's "position" as active while any option is checked.
 */
open class FilterCommonFragment : Fragment() {
    /**
     * The caller's own list; taps change its items' isCheck in place, so the caller reads the
     * result from the same objects.
     */
    var list: ArrayList<FilterModel> = ArrayList()
    var filterAdapter: FilterAdapter? = null
    var title: String? = null
    var layoutType: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val multiple = arguments?.getBoolean("extra_is_multiple_selection", true) ?: true
        // The adapter gets a copy of the list, so search can replace its rows with setNewData
        // without shrinking list itself.
        filterAdapter = FilterAdapter(ArrayList(list)) { item ->
            if (!multiple) list.filter { it !== item }.forEach { it.isCheck = false }
            item.isCheck = !item.isCheck
            filterAdapter!!.notifyDataSetChanged()
            markTab()
        }
        val recycler = view.findViewById<RecyclerView>(R.id.rvFilter)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = filterAdapter
        view.findViewById<TextView>(R.id.tvFilterTitle).apply {
            visibility = if (title == null) View.GONE else View.VISIBLE
            text = title
        }
        view.findViewById<View>(R.id.tilSearchGrounds).visibility = if (layoutType == null) View.GONE else View.VISIBLE
        view.findViewById<EditText>(R.id.edtSearchFilter).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Matches names case-insensitively against the whole list, not the shown rows;
                // empty text matches every name and restores all rows.
                filterAdapter!!.setNewData(list.filter { it.name.contains(s.toString(), true) }.toMutableList())
            }
        })
        // Marks the tab for options that arrive already checked.
        markTab()
    }

    fun deselectAll() {
        list.forEach { it.isCheck = false }
        filterAdapter?.notifyDataSetChanged()
        markTab()
    }

    private fun markTab() {
        // Bundle.getInt gives 0 when the key is absent, so only a fragment without arguments
        // returns here.
        val position = arguments?.getInt("position") ?: return
        val active = list.any { it.isCheck }
        // Any other host gets no notice.
        when (val host = activity) {
            is FilterCommonActivity -> host.setActiveTab(position, active)
            is FilterPlayerTeamActivity -> host.setActiveTab(position, active)
        }
    }

    class FilterAdapter(data: List<FilterModel>, private val onTap: (FilterModel) -> Unit) :
        BaseQuickAdapter<FilterModel, BaseViewHolder>(R.layout.raw_filter, data) {
        override fun convert(helper: BaseViewHolder, item: FilterModel) {
            val checkBox = helper.getView<CheckBox>(R.id.chkFilter)
            checkBox.text = item.name
            checkBox.isChecked = item.isCheck
            checkBox.setOnClickListener { onTap(item) }
        }
    }

    companion object {
        fun newInstance(list: ArrayList<FilterModel>): FilterCommonFragment =
            FilterCommonFragment().apply { this.list = list }
    }
}

/** The filter options' adapter, as the scorecard screens name it. */
typealias FilterAdapter = FilterCommonFragment.FilterAdapter
