package com.norvirex.norvirex.insights

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.InsightPlayer

/**
 * Rows of an insight's players: name and figure, the player's picture (mini profile), the wagon
 * wheel link and, for bowlers, the types-of-wickets link; manageable marks bowlers to attack.
 */
class TopThreeBatsmanAdapter(
    context: Context,
    layout: Int,
    data: List<InsightPlayer>,
    private val isBatsman: Boolean,
    private val manageable: Boolean,
) : BaseQuickAdapter<InsightPlayer, BaseViewHolder>(layout, data) {
    init {
        mContext = context
    }

    override fun convert(holder: BaseViewHolder, item: InsightPlayer) {
        holder.setText(R.id.tvPlayerName, item.playerName)
            .setText(R.id.tvPlayerStat, item.stat)
            .setGone(R.id.ivTopPlayerTypesOfWickets, !isBatsman && !manageable)
            .setGone(R.id.tvTopPlayerTypesOfWickets, !isBatsman && !manageable)
            .addOnClickListener(R.id.ivPlayer, R.id.ivTopPlayerWagonWheel, R.id.tvTopPlayerWagonWheel,
                R.id.ivTopPlayerTypesOfWickets, R.id.tvTopPlayerTypesOfWickets)
    }
}
