/*
 * Styles ball rows so that the one whose layout position equals selectedPosition gets the
 * highlight colours, while every other row gets white cards and dark text. The item itself is
 * never read.
 */
package com.norvirex.norvirex.login

import android.content.Context

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PlayerHighlightVideo

class PlayerHighlightBallsAdapterKt(
        internal var context: Context,
        layoutResId: Int,
        data: MutableList<PlayerHighlightVideo>?,
) : BaseQuickAdapter<PlayerHighlightVideo, BaseViewHolder>(layoutResId, data) {
    /**
     * Starts at 0, so the first row is highlighted by default. convert reads this value only when
     * a row binds, so after it changes, the affected rows must be rebound to restyle.
     */
    var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder, item: PlayerHighlightVideo?) {
        // tvExtraText gets false on every bind, whatever the item.
        helper.setGone(R.id.tvExtraText, false)

        val card = helper.getView<CardView>(R.id.card)
        val cardTop = helper.getView<CardView>(com.norvirex.stpl.R.id.cardTop)
        if (helper.layoutPosition == selectedPosition) {
            helper.setTextColor(R.id.tvBallText, ContextCompat.getColor(mContext, R.color.white))
            card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.green_background_color))
            cardTop.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.orange_dark))

        } else {
            card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            cardTop.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            helper.setTextColor(R.id.tvBallText, ContextCompat.getColor(mContext, R.color.black_text))
        }
    }
}
