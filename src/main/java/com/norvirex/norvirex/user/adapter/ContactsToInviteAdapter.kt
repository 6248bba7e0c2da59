/*
 * Binds each contact row of an invite list: shows the contact's name, shows a tick for contacts
 * already invited, and registers the WhatsApp and SMS buttons as child clicks. The adapter reports
 * those clicks to its item-child click listener.
 */
package com.norvirex.norvirex.user.adapter

import android.app.Activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.ContactInviteModel
import com.norvirex.stpl.R

class ContactsToInviteAdapter(layoutResId: Int, itemPlayer: List<ContactInviteModel>, mActivity: Activity) : BaseQuickAdapter<ContactInviteModel, BaseViewHolder>(layoutResId, itemPlayer) {
    /**
     * This is the same list object that is passed to the base adapter as its data.
     */
    val contacts: List<ContactInviteModel> = itemPlayer
    internal var mActivity: Activity

    init {
        this.mActivity = mActivity
    }

    override fun convert(holder: BaseViewHolder, player: ContactInviteModel) {
        holder.setText(R.id.tvPlayerName, player.contactName)
        holder.addOnClickListener(R.id.ivWhatsApp)
        holder.addOnClickListener(R.id.frmInviteSendSMS)

        // The SMS invite option is shown only for Indian numbers
        holder.setGone(R.id.frmInviteSendSMS, player.countryCode.equals("+91"))
        // Both branches set the icon, so a recycled row never keeps the previous contact's tick.
        if (player.isInvite) {
            holder.setImageResource(R.id.ivMessage, R.drawable.ic_tick_white)
        } else {
            holder.setImageResource(R.id.ivMessage, R.drawable.invite_sms)
        }

    }

}
