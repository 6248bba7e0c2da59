package com.norvirex.norvirex.insights

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.InsightPlayer

/**
 * Rows of attacking batsmen or wicket-taking bowlers: name and figure, picture (mini profile),
 * wagon wheel and, for bowlers, types of wickets.
 */
class AttackingPlayerAdapter(
    context: Context,
    layout: Int,
    data: List<InsightPlayer>,
    private val isBatsman: Boolean,
) : BaseQuickAdapter<InsightPlayer, BaseViewHolder>(layout, data) {
    init {
        mContext = context
    }

    override fun convert(holder: BaseViewHolder, item: InsightPlayer) {
        holder.setText(R.id.tvPlayerName, item.playerName)
            .setText(R.id.tvPlayerStat, item.stat)
            .setGone(R.id.ivTopPlayerTypesOfWickets, !isBatsman)
            .setGone(R.id.tvTopPlayerTypesOfWickets, !isBatsman)
            .addOnClickListener(R.id.ivPlayer, R.id.ivTopPlayerWagonWheel, R.id.tvTopPlayerWagonWheel,
                R.id.ivTopPlayerTypesOfWickets, R.id.tvTopPlayerTypesOfWickets)
    }
}
