/*
 * Base for Explore pages that load rows from the server and show them under a filter header.
 * Header text, rows and an empty-state message are kept in fields. Every change goes through show,
 * which redraws from them only while a view exists, and onViewCreated calls show so data set
 * earlier appears. Subclasses call load with a call and a row-wording function; the response
 * replaces rows or, on error, clears them and shows the server's message.
 */
package com.norvirex.norvirex.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonElement
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import org.json.JSONObject
import retrofit2.Call

/**
 * A page of the Explore home: the filter's summary over the list that the server sends for it.
 * What arrives before the view exists shows once it does; scrolling the list hides the top card.
 */
abstract class ExploreListFragment : Fragment() {
    private var header: CharSequence = ""
    private var rows: List<String> = emptyList()
    private var emptyText: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_explore_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rvExploreList)
        list.layoutManager = LinearLayoutManager(context)
        (activity as? ExploreHomeActivityKt)?.let { list.addOnScrollListener(it.hidingScrollListener) }
        show()
    }

    private fun show() {
        // Before onViewCreated or after the view is gone, the state is only stored; the next
        // onViewCreated shows it.
        val view = view ?: return
        view.findViewById<TextView>(R.id.tvFilterHeader).text = header
        view.findViewById<RecyclerView>(R.id.rvExploreList).adapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, rows) {
                override fun convert(holder: BaseViewHolder, row: String) {
                    holder.setText(android.R.id.text1, row)
                }
            }
        val empty = view.findViewById<TextView>(R.id.tvEmpty)
        // A null emptyText falls back to the generic no-data text; the message is visible only
        // when rows is empty.
        empty.text = emptyText ?: getString(R.string.no_data_found)
        empty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    fun setSpannedTextForFilter(text: CharSequence) {
        header = text
        show()
    }

    /** Loads the list anew: each row as [rowOf] words it, or the server's error. */
    protected fun load(tag: String, call: Call<JsonElement>, rowOf: (JSONObject) -> String) {
        ApiCallManager.enqueue(tag, call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    rows = emptyList()
                    emptyText = err.message
                } else {
                    val array = response!!.jsonArray
                    // Each element of the response's array becomes one row through rowOf; a
                    // three-element array gives three rows, in order.
                    rows = (0 until array.length()).map { rowOf(array.getJSONObject(it)) }
                    emptyText = null
                }
                show()
            }
        })
    }
}
