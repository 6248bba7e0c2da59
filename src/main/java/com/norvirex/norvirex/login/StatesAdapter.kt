/*
 * Binds each StatesModel to one row of the given layout, its title into tvTitle and its value into
 * tvValue; BaseQuickAdapter calls convert for each row shown.
 */
package com.norvirex.norvirex.login

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.StatesModel

/** Rows of a title and its value. */
class StatesAdapter(context: Context, layoutResId: Int, data: List<StatesModel>) :
    BaseQuickAdapter<StatesModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: StatesModel?) {
        holder.setText(R.id.tvTitle, item!!.title)
        holder.setText(R.id.tvValue, item.value)
    }
}
