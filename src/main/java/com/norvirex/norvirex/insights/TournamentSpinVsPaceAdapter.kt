/*
 * Binds one row per bowling type with that type's innings, overs, wickets, average, strike rate
 * and economy; the matches column is filled from innings.
 */
package com.norvirex.norvirex.insights

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.SpinVsPaceData

class TournamentSpinVsPaceAdapter(layoutResId: Int, private val spinVsPaceData: List<SpinVsPaceData>) : BaseQuickAdapter<SpinVsPaceData, BaseViewHolder>(layoutResId, spinVsPaceData) {

    override fun getItemCount(): Int {
        return spinVsPaceData.size
    }

    /**
     * Every field except type is asserted non-null, so a row with any missing stat throws while
     * binding.
     */
    override fun convert(holder: BaseViewHolder, item: SpinVsPaceData) {
        holder.setText(R.id.tvType, item.type)
        holder.setText(R.id.tvMatches, item.innings!!)
        holder.setText(R.id.tvOvers, item.overs!!)
        holder.setText(R.id.tvWickets, item.wickets!!)
        holder.setText(R.id.tvAvg, item.avg!!)
        holder.setText(R.id.tvSr, item.sr!!)
        holder.setText(R.id.tvEconomy, item.economy!!)
    }
}
