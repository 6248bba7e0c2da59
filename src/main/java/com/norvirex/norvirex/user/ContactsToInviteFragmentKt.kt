/*
 * Shows the contacts who don't use the app yet and lets the user invite them. Rows come through
 * loadContactsPage, with country_code and is_invite read from each row, and
 * ContactsToInviteAdapter draws the same contacts list. A WhatsApp tap shares the invite message
 * with the download link to the contact's full number. An SMS tap asks the server to send the
 * invitation, then marks the row as invited.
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
import com.chad.library.adapter.base.listener.OnItemClickListener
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
import com.norvirex.norvirex.user.adapter.ContactsToInviteAdapter

/** The connections screen's page of the user's contacts who don't use the app yet: each can be invited by WhatsApp or SMS. */
class ContactsToInviteFragmentKt : Fragment() {
    private val contacts = ArrayList<ContactInviteModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            id = R.id.rvContacts
            layoutManager = LinearLayoutManager(context)
            adapter = ContactsToInviteAdapter(R.layout.raw_contacts_invite, contacts, requireActivity())
            addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {}

                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                    val contact = contacts[position]
                    if (view.id == R.id.ivWhatsApp) {
                        // The number is the country code followed by mobile; a null country code
                        // leaves just mobile.
                        Utils.startShareWhatsAppStatus(activity, getString(R.string.invite_message, getString(R.string.app_download_link)),
                            (contact.countryCode ?: "") + contact.mobile)
                    } else if (view.id == R.id.frmInviteSendSMS && !contact.isInvite) {
                        invite(position)
                    }
                }
            })
        }

    /** Loads the page (page and datetime: where the last one ended; null for the first). */
    fun getContactsInvite(page: Long?, datetime: Long?, showProgress: Boolean) {
        // page == null marks the first page, which replaces the list; the next pages load without
        // a dialog.
        loadContactsPage("getContactsToInvite", NorviRex.apiClient.getContactsToInvite(Utils.udid(activity),
            NorviRex.getApp().accessToken, page, datetime), contacts, page == null, showProgress,
            { nextPage, time -> getContactsInvite(nextPage, time, false) }) { row ->
            ContactInviteModel(row.optString("name"), row.optString("mobile"), null).apply {
                countryCode = row.optString("country_code")
                // Only 1 counts as invited; a missing field reads as 0.
                isInvite = row.optInt("is_invite") == 1
            }
        }
    }

    /** The server sends the contact an SMS invitation. */
    private fun invite(position: Int) {
        val request = JsonObject()
        // The server gets the row's number and country code as they are.
        request.addProperty("mobile", contacts[position].mobile)
        request.addProperty("country_code", contacts[position].countryCode)
        ApiCallManager.enqueue("inviteContact", NorviRex.apiClient.inviteContact(Utils.udid(activity),
            NorviRex.getApp().accessToken, request), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    showBottomErrorBar(activity, err.message)
                    return
                }
                // Marking the row as invited makes a second SMS tap do nothing.
                contacts[position].isInvite = true
                (view as? RecyclerView)?.adapter?.notifyItemChanged(position)
            }
        })
    }
}
