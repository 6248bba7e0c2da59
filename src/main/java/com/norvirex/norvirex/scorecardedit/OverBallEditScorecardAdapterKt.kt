/*
 * Binds one delivery of an over into a ball chip made of two cards, choosing the chip's label, its
 * colors and an optional small extra line. The checks run in a fixed order: a dismissal wins over
 * an extra, an extra wins over a dot ball, and a dot ball wins over scoring runs. A ball being
 * edited then recolors only the top card.
 */
package com.norvirex.norvirex.scorecardedit

import android.content.Context
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.OverBall

class OverBallEditScorecardAdapterKt(
    internal var context: Context, layoutResId: Int, data: List<OverBall>?
) : BaseQuickAdapter<OverBall, BaseViewHolder>(layoutResId, data) {

    /**
     * Both data and its dismissTypeId must be non-null, or the !! checks throw. The label and the
     * extra line are reset first because holders are recycled. Each branch below then sets both
     * card colors, so no color carries over from a ball shown earlier in the same holder.
     */
    override fun convert(holder: BaseViewHolder, data: OverBall?) {
        holder.setText(R.id.tvBallText, data!!.run.toString())
        holder.setGone(R.id.tvExtraText, false)
        val cardTop: CardView = holder.getView(R.id.cardTop)

        val card = holder.getView<CardView>(R.id.card)
        val dismissTypeId = data.dismissTypeId!!
        // A positive dismissal id shows the dismissal code from the database in place of the run
        // count.
        if (dismissTypeId > 0) {
            val dataBase = NorviRex.getApp().database
            holder.setText(R.id.tvBallText, dataBase.getDismissTypeCode(data.dismissTypeId ?: 0))
            card.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.start_match_bg_overlay_color
                )
            )
            cardTop.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.start_match_bg_overlay_color
                )
            )
            // On a dismissal the extra line adds what else happened on the ball. With an extra it
            // shows the extra's code and the total: extraRun 1 plus run 2 gives the code then
            // "+3", and a total of 0 shows the code alone. Without an extra, any runs show as
            // "+run".
            if (!Utils.isEmptyString(data.extraTypeCode)) {
                val totalRun = data.extraRun + data.run
                holder.setGone(R.id.tvExtraText, true)
                holder.setText(
                    R.id.tvExtraText,
                    "${data.extraTypeCode}${if (totalRun > 0) "+$totalRun" else ""}"
                )
            } else if (data.run > 0) {
                holder.setGone(R.id.tvExtraText, true)
                holder.setText(R.id.tvExtraText, "+" + data.run)
            }
        } else if (!Utils.isEmptyString(data.extraTypeCode)) {
            val totalRun = data.extraRun + data.run
            holder.setText(R.id.tvBallText, data.extraTypeCode)
            card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.ball_wide_no))
            cardTop.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.ball_wide_no))
            if (totalRun > 0) {
                holder.setGone(R.id.tvExtraText, true)
                holder.setText(R.id.tvExtraText, "+$totalRun")
            }
        } else if (data.run == 0) {
            holder.setText(R.id.tvBallText, data.run.toString())
            card.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.sign_up_text_light
                )
            )
            cardTop.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.sign_up_text_light
                )
            )
        } else {
            // A boundary with 4 runs gets the four color, and every other boundary run count gets
            // the six color. Non-boundary runs stay dark gray.
            if (data.isBoundry == 1) {
                if (data.run == 4) {
                    card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.ball_four))
                    cardTop.setCardBackgroundColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.ball_four
                        )
                    )
                } else {
                    card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.ball_six))
                    cardTop.setCardBackgroundColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.ball_six
                        )
                    )
                }
            } else {
                card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_gray))
                cardTop.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_gray))
            }
            holder.setText(R.id.tvBallText, data.run.toString())
        }

        // This runs last, so it overrides the top card color chosen above to mark the ball being
        // edited.
        if (data.isEdit) {
            cardTop.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.win_team))
        }

    }

}
