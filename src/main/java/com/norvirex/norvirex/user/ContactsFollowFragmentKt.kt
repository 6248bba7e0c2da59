/*
 * Shows the contacts who use the app in a RecyclerView built in code and lets the user follow
 * them. One list, contacts, is shared three ways: FollowAdapter draws it, loadContactsPage fills
 * it page by page, and follow updates a row's status in place. getContactsFollow marks the first
 * page (page null) as a replacement. It also hands loadContactsPage a callback that asks for the
 * next page without a progress dialog. The invite page uses loadContactsPage as well, with its own
 * row mapping.
 */
package com.norvirex.norvirex.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ContactInviteModel
import org.json.JSONObject
import retrofit2.Call

/** The connections screen's page of the user's contacts who use the app: each can be followed. */
class ContactsFollowFragmentKt : Fragment() {
    /**
     * This is the adapter's own list, so changes show after a notify call without building a new
     * adapter.
     */
    private val contacts = ArrayList<ContactInviteModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            id = R.id.rvContacts
            layoutManager = LinearLayoutManager(context)
            adapter = FollowAdapter(contacts)
            addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {}

                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                    // Rows already marked following ignore the button, so a followed player is not
                    // requested again.
                    if (view.id == R.id.btnFollow && contacts[position].status != "following") follow(position)
                }
            })
        }

    /** Loads the page (page and datetime: where the last one ended; null for the first). */
    fun getContactsFollow(page: Long?, datetime: Long?, showProgress: Boolean) {
        // Each row maps to its name, its player_id and a status: "following" when is_following is
        // 1, else "follow".
        loadContactsPage("getContactsToFollow", NorviRex.apiClient.getContactsToFollow(Utils.udid(activity),
            NorviRex.getApp().accessToken, page, datetime), contacts, page == null, showProgress,
            { nextPage, time -> getContactsFollow(nextPage, time, false) }) { row ->
            ContactInviteModel(row.optString("name"), row.optString("player_id"),
                if (row.optInt("is_following") == 1) "following" else "follow")
        }
    }

    private fun follow(position: Int) {
        val request = JsonObject()
        // mobile holds the row's player_id (see getContactsFollow). It is sent as a number, or as
        // null if it isn't a whole number.
        request.addProperty("player_id", contacts[position].mobile?.toIntOrNull())
        ApiCallManager.enqueue("followPlayer", NorviRex.apiClient.followPlayer(Utils.udid(activity),
            NorviRex.getApp().accessToken, request), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    showBottomErrorBar(activity, err.message)
                    return
                }
                // Only this row is redrawn, so its button now reads Following.
                contacts[position].status = "following"
                (view as? RecyclerView)?.adapter?.notifyItemChanged(position)
            }
        })
    }

    /** A contact who uses the app (his player id in place of the number), with Follow or Following. */
    private class FollowAdapter(data: List<ContactInviteModel>) : BaseQuickAdapter<ContactInviteModel, BaseViewHolder>(R.layout.raw_contact_follow, data) {
        override fun convert(holder: BaseViewHolder, contact: ContactInviteModel) {
            holder.setText(R.id.tvPlayerName, contact.contactName)
            // Any status other than "following" shows Follow.
            holder.setText(R.id.btnFollow, if (contact.status == "following") R.string.following else R.string.follow)
            holder.addOnClickListener(R.id.btnFollow)
        }
    }
}

/**
 * Loads a page of contacts into [contacts] (the first page replaces them), each row made by [toContact],
 * and refreshes the fragment's list, whose end asks [loadPage] for the server's next page while there is one;
 * an error shows in a bar.
 */
internal fun Fragment.loadContactsPage(tag: String, call: Call<JsonElement>, contacts: MutableList<ContactInviteModel>,
                                       firstPage: Boolean, showProgress: Boolean, loadPage: (Long?, Long?) -> Unit,
                                       toContact: (JSONObject) -> ContactInviteModel) {
    // Later pages are loaded without a dialog, so reaching the end of the list doesn't block the
    // screen.
    val dialog = if (showProgress) Utils.showProgress(activity, true) else null
    ApiCallManager.enqueue(tag, call, object : CallbackAdapter() {
        override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
            Utils.hideProgress(dialog)
            if (err != null) {
                showBottomErrorBar(activity, err.message)
                return
            }
            val array = response!!.jsonArray
            // The list is cleared only once the answer is in, so old rows stay visible during a
            // reload and remain after an error.
            if (firstPage) contacts.clear()
            for (i in 0 until array.length()) {
                contacts.add(toContact(array.getJSONObject(i)))
            }
            // If the fragment no longer has its list, the rows are still stored but nothing is
            // redrawn.
            val list = view as? RecyclerView ?: return
            val adapter = list.adapter as BaseQuickAdapter<*, *>
            adapter.notifyDataSetChanged()
            val page = response.page
            // Each page sets a fresh load-more listener holding that page's nextPage and datetime.
            // Example: an answer with nextPage 2 makes the end of the list call loadPage(2,
            // datetime). With no next page, loading more ends.
            if (page != null && page.hasNextPage()) {
                adapter.setOnLoadMoreListener({ loadPage(page.nextPage, page.datetime) }, list)
                adapter.loadMoreComplete()
            } else adapter.loadMoreEnd(true)
        }
    })
}
