/*
 * Shows one server list as bare text rows. onCreateView returns a plain ListView. load enqueues
 * the call through ApiCallManager under a tag, and its callback either fills the list with each
 * row's nameKey string or shows the error message in a bottom bar. Subclasses such as
 * AssociationFragment only choose the call.
 */
package com.norvirex.norvirex.association

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.google.gson.JsonElement
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import retrofit2.Call

/**
 * The short form of the list fragments that the association screens show: one API call loads a
 * list, and each row shows its [nameKey] text; an error shows its message.
 */
open class ServerListFragment(private val nameKey: String) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext())

    fun load(tag: String, call: Call<JsonElement>) {
        ApiCallManager.enqueue(tag, call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // If the view is gone before the reply arrives, the reply is dropped. The check
                // comes first, so an error is not shown then either.
                val listView = view as? ListView ?: return
                if (err != null) {
                    activity?.showBottomErrorBar(err.message)
                    return
                }
                // This relies on response being non-null whenever err is null; data that is not an
                // array gives an empty list.
                val rows = response!!.jsonArray
                // optString yields "" for rows without nameKey, so those rows show blank.
                val names = (0 until rows.length()).map { rows.getJSONObject(it).optString(nameKey) }
                listView.adapter = ArrayAdapter(listView.context, android.R.layout.simple_list_item_1, names)
            }
        })
    }
}
