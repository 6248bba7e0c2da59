package com.norvirex.norvirex.login

import android.content.Context
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PlayerHighlight

/** The balls of a player's highlights, one chip each; the selected (playing) one is marked. */
class PlayerHighlightVideoAdapterKt(
    internal var context: Context,
    layoutResId: Int,
    data: MutableList<PlayerHighlight>?,
) : BaseQuickAdapter<PlayerHighlight, BaseViewHolder>(layoutResId, data) {
    var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder, item: PlayerHighlight) {
        helper.setText(R.id.tvBallText, item.type)
        helper.setGone(R.id.tvExtraText, false)
        val selected = helper.layoutPosition == selectedPosition
        helper.setTextColor(R.id.tvBallText, ContextCompat.getColor(context, if (selected) R.color.white else R.color.black_text))
        helper.getView<CardView>(R.id.card).setCardBackgroundColor(
            ContextCompat.getColor(context, if (selected) R.color.green_background_color else R.color.white))
        helper.getView<CardView>(R.id.cardTop).setCardBackgroundColor(
            ContextCompat.getColor(context, if (selected) R.color.orange_dark else R.color.white))
    }
}
