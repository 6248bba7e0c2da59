package com.norvirex.norvirex.search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.MatchOfficials

/** The officials that a mobile number search found: name and number, with a remove action. */
class AddLiveStreamerAdapter(layoutResId: Int, data: List<MatchOfficials>) :
    BaseQuickAdapter<MatchOfficials, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: MatchOfficials) {
        holder.setText(com.norvirex.stpl.R.id.tvName, item.name)
        holder.setText(com.norvirex.stpl.R.id.tvMobile, item.mobile)
        holder.addOnClickListener(com.norvirex.stpl.R.id.tvRemove)
    }
}
