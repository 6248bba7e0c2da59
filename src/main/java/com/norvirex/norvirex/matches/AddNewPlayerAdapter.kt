/*
 * Binds each Player to a row with a name field and a phone field, and writes every edit straight
 * back into that Player, so the list itself holds the form's current input. Rows are recycled, so
 * bind first detaches the TextWatcher stored in the field's tag. Otherwise setText for the new
 * Player would be written into the previous row's Player. setAddInBulk and setCountry change only
 * state that convert reads, so rows already on screen keep their old look until they are bound
 * again.
 */
package com.norvirex.norvirex.matches

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.textfield.TextInputLayout
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.Player

/**
 * Rows of new players to add (a name and a mobile number each); what is typed goes into the row's
 * player. In bulk, each row can be closed; the country caps the number's length.
 */
class AddNewPlayerAdapter(layout: Int, players: List<Player>, private val showCountryCode: Boolean) :
    BaseQuickAdapter<Player, BaseViewHolder>(layout, players) {

    private var addInBulk = false
    private var country: Country? = null

    fun setAddInBulk(addInBulk: Boolean) {
        this.addInBulk = addInBulk
    }

    fun setCountry(country: Country?) {
        this.country = country
    }

    override fun convert(helper: BaseViewHolder, item: Player) {
        // The click is registered with the adapter, so its item-child click listener receives it
        // together with the row's position.
        helper.setGone(com.norvirex.stpl.R.id.btnClose, addInBulk)
            .addOnClickListener(com.norvirex.stpl.R.id.btnClose)
        // Clears errors that earlier validation left on whatever Player this recycled row showed
        // before.
        helper.getView<TextInputLayout>(com.norvirex.stpl.R.id.ilName).error = null
        helper.getView<TextInputLayout>(com.norvirex.stpl.R.id.ilPhoneNumber).error = null
        bind(helper.getView(com.norvirex.stpl.R.id.etPlayerName), item.name) { item.name = it }
        val phone = helper.getView<EditText>(com.norvirex.stpl.R.id.etPhoneNumber)
        // With no country, or a max length of 0 or less, the field's filters are left as they
        // were. With 10, the field accepts at most 10 characters.
        country?.takeIf { it.mobileMaxLength > 0 }?.let { phone.filters = arrayOf(InputFilter.LengthFilter(it.mobileMaxLength)) }
        // Bound after the filter, so the shown number is already cut to the cap when setText runs.
        bind(phone, item.mobile) { item.mobile = it }
    }

    /**
     * Keeps one live watcher per field at a time. text is a non-null String, and onTyped stores
     * each change into the Player.
     */
    private fun bind(field: EditText, text: String, onTyped: (String) -> Unit) {
        (field.tag as? TextWatcher)?.let { field.removeTextChangedListener(it) }
        // setText runs before the new watcher is added, so loading the text does not write back
        // into the Player.
        field.setText(text)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onTyped(s.toString())
        }
        field.addTextChangedListener(watcher)
        // Kept in the tag so the next bind of this recycled field can find and remove it.
        field.tag = watcher
    }
}
