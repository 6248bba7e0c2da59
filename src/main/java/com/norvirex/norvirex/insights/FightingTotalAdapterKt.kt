/*
 * Binds each FightingTotalTeamGround to a card that shows its title, its fighting total and a
 * match-count line formatted from a string resource.
 */
package com.norvirex.norvirex.insights

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FightingTotalTeamGround

/** The fighting total cards: whose (ground or team), the total and the matches it comes from. */
class FightingTotalAdapterKt(layout: Int, data: List<FightingTotalTeamGround>, context: Context) :
    BaseQuickAdapter<FightingTotalTeamGround, BaseViewHolder>(layout, data) {
    /**
     * mContext comes from the constructor argument; convert reads it to format the matches line.
     */
    init {
        mContext = context
    }

    override fun convert(holder: BaseViewHolder, item: FightingTotalTeamGround) {
        holder.setText(R.id.tvFightingTotalTitle, item.title)
            .setText(R.id.tvFightingTotalValue, item.fightingTotal)
            .setText(R.id.tvFightingTotalMatches, mContext.getString(R.string.fighting_total_matches, item.matches))
    }
}
