/*
 * Shows contacts with checkboxes and keeps selectedContacts in step with each contact's isSelected
 * flag as rows are toggled by position.
 */
package com.norvirex.norvirex.team

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ContactInviteModel

/** The device's contacts, each ticked when chosen to be added to the team. */
class ContactsAdapterKt(layout: Int, contacts: List<ContactInviteModel>) :
    BaseQuickAdapter<ContactInviteModel, BaseViewHolder>(layout, contacts) {

    val selectedContacts = ArrayList<ContactInviteModel>()

    fun onContactSelect(position: Int) {
        val contact = data[position]
        contact.isSelected = !contact.isSelected
        // Contacts are added in the order they are tapped; removal relies on the model's equals,
        // so tapping a ticked contact again takes it out of the list.
        if (contact.isSelected) selectedContacts.add(contact) else selectedContacts.remove(contact)
        // Binding that one row again updates its checkbox from the flag.
        notifyItemChanged(position)
    }

    override fun convert(helper: BaseViewHolder, item: ContactInviteModel) {
        helper.setText(R.id.tvContactName, item.contactName).setText(R.id.tvContactNumber, item.mobile)
        helper.getView<CheckBox>(R.id.cbFilterCheck).isChecked = item.isSelected
    }
}
