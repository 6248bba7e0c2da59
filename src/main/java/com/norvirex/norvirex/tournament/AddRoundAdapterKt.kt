package com.norvirex.norvirex.tournament

import android.app.Activity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Round

/**
 * A tournament's rounds as cards (raw_add_rounds), as RoundWiseGroupsAdapterKt shows groups:
 * multiple selection (ticks), single selection (selectedPos, -1 for none), or else a delete icon
 * whose tap is reported as a child click.
 */
class AddRoundAdapterKt(
    layoutId: Int,
    data: List<Round>,
    private val activity: Activity,
    private val hasSingleSelection: Boolean,
    private val hasMultipleSelection: Boolean
) : BaseQuickAdapter<Round, BaseViewHolder>(layoutId, data) {

    var selectedPos: Int = -1
    /** The rounds ticked, kept in step with their isSelected flags. */
    var selectedRounds: ArrayList<Round> = ArrayList()

    fun onRoundClick(position: Int, round: Round) {
        selectedPos = position
        round.isSelected = !round.isSelected
        if (round.isSelected) selectedRounds.add(round) else selectedRounds.remove(round)
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Round) {
        helper.setText(R.id.tvName, item.roundName)
        if (!hasMultipleSelection && !hasSingleSelection) {
            helper.setImageResource(R.id.ivTick, R.drawable.delete)
            helper.addOnClickListener(R.id.ivTick)
            return
        }
        val selected = if (hasMultipleSelection) item.isSelected else selectedPos == helper.adapterPosition
        val cardView = helper.getView<CardView>(R.id.card_view)
        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, if (selected) R.color.green_background_color else R.color.white))
        cardView.cardElevation = if (selected) 10f else 4f
        helper.setImageResource(R.id.ivTick, if (selected) R.drawable.player_selection_active else R.drawable.player_selection)
    }
}
