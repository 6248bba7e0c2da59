/*
 * Shows one notification category in a RecyclerView inside the inflated layout. The host must call
 * initControls(type) after the view exists. That call shows the progress bar and enqueues
 * getNotifications through ApiCallManager. On the answer it either shows the error bar, or turns
 * the response's JSON array into JSONObject rows for NotificationsAdapter and toggles the empty
 * text.
 */
package com.norvirex.norvirex.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import org.json.JSONObject

/** The notifications of one category ("ALL", "MATCH"), as the server lists them. */
class NotificationFragmentKt : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notification, container, false)

    fun initControls(type: String) {
        // Before onCreateView, or after the view is destroyed, view is null and the call returns
        // without loading anything.
        val view = view ?: return
        val progress = view.findViewById<ProgressBar>(R.id.progressBar)
        progress.visibility = View.VISIBLE
        val call = NorviRex.apiClient.getNotifications(Utils.udid(requireContext()), NorviRex.getApp().accessToken, type)
        ApiCallManager.enqueue("getNotifications_$type", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // The answer can arrive after the fragment is detached; without this check,
                // requireContext below would throw.
                if (!isAdded) return
                progress.visibility = View.GONE
                if (err != null) {
                    showBottomErrorBar(activity, err.message)
                    return
                }
                // With no error the response is taken as non-null, and every array element must be
                // an object, because getJSONObject throws otherwise.
                val array = response!!.jsonArray
                val items = (0 until array.length()).map { array.getJSONObject(it) }
                view.findViewById<TextView>(R.id.tvEmpty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                val list = view.findViewById<RecyclerView>(R.id.rvNotifications)
                // A fresh layout manager and adapter are set on each load, so calling initControls
                // again replaces the whole list.
                list.layoutManager = LinearLayoutManager(requireContext())
                list.adapter = NotificationsAdapter(items)
            }
        })
    }

    private class NotificationsAdapter(val items: List<JSONObject>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.raw_notification, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // optString gives an empty string for a missing key, so an item lacking a field shows
            // a blank line instead of failing.
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = items[position].optString("title")
            holder.itemView.findViewById<TextView>(R.id.tvMessage).text = items[position].optString("message")
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = items[position].optString("created_date")
        }

        override fun getItemCount() = items.size
    }
}
