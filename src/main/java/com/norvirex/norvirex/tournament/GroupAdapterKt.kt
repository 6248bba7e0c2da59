package com.norvirex.norvirex.tournament

import android.widget.GridLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.GroupsModelKt

/**
 * A tournament's groups (raw_add_groups): name, round and teams, each team a tile [teamWidth]
 * wide. In selection mode the tapped group (selectedPos, -1 for none) is highlighted; otherwise
 * each row reports taps on its edit and delete icons as child clicks.
 */
class GroupAdapterKt(layoutId: Int, data: List<GroupsModelKt>, private val teamWidth: Int) :
    BaseQuickAdapter<GroupsModelKt, BaseViewHolder>(layoutId, data) {

    var selectedPos: Int = -1
    private var isSelection = false

    fun setSelectionOption(isSelection: Boolean) {
        this.isSelection = isSelection
    }

    fun onRoundClick(position: Int) {
        selectedPos = position
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: GroupsModelKt) {
        helper.setText(R.id.tvName, item.groupName).setText(R.id.tvRoundName, item.roundName)
            .setGone(R.id.ivEdit, !isSelection).setGone(R.id.ivDelete, !isSelection)
            .addOnClickListener(R.id.ivEdit, R.id.ivDelete)
        val teams = helper.getView<GridLayout>(R.id.glTeams)
        teams.removeAllViews()
        item.teams.forEach { team -> teams.addView(TextView(mContext).apply { text = team.name; width = teamWidth }) }
        val selected = isSelection && selectedPos == helper.adapterPosition
        helper.getView<CardView>(R.id.card_view).setCardBackgroundColor(ContextCompat.getColor(mContext,
            if (selected) R.color.green_background_color else R.color.white))
    }
}
