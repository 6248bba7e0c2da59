/*
 * Binds each MatchOfficials item to its row, putting the name into tvName and the mobile number
 * into tvMobile.
 */
package com.norvirex.norvirex.scorecardedit

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.MatchOfficials

/** The match's officials in the scorecard editor: name and mobile. */
class MatchOfficialsListAdapter(layoutResId: Int, data: List<MatchOfficials>, context: Context) :
    BaseQuickAdapter<MatchOfficials, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, official: MatchOfficials?) {
        // A null item throws here, so the list must hold no nulls.
        holder.setText(R.id.tvName, official!!.name)
        holder.setText(R.id.tvMobile, official.mobile)
    }
}
