/*
 * Binds each popular shortcut as a numbered, draggable row. convert labels the row with its
 * adapter position plus one. It colours the first four positions with a white body and green
 * border and the rest gray, matching the four entries the activity saves.
 */
package com.norvirex.norvirex.newsfeed

import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.PopularShortcutModel
import com.norvirex.norvirex.model.Round
import com.norvirex.stpl.R

class PopularShortcutsAdapterKt(layoutResId: Int, data: List<PopularShortcutModel>) :
    BaseItemDraggableAdapter<PopularShortcutModel, BaseViewHolder>(layoutResId, data) {
    internal var selectedRounds = ArrayList<Round>()
    var selectedPos = -1

    /**
     * Set gray bg && not selected bg.
     *
     * @param holder [BaseViewHolder]
     */
    private fun setGrayBackground(holder: BaseViewHolder) {
        val lnrMain = holder.getView<LinearLayout>(R.id.lnrMain)
        val lnrBorder = holder.getView<LinearLayout>(R.id.lnrBorder)
        lnrMain.setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.background_color_old
            )
        )
        lnrBorder.setBackgroundResource(R.drawable.round_border_gray_trans_bg)
    }

    /**
     * Set green bg.
     *
     * @param holder [BaseViewHolder]
     */
    private fun setGreenBackground(holder: BaseViewHolder) {
        val lnrMain = holder.getView<LinearLayout>(R.id.lnrMain)
        val lnrBorder = holder.getView<LinearLayout>(R.id.lnrBorder)
        lnrMain.setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.white
            )
        )
        lnrBorder.setBackgroundResource(R.drawable.round_border_green_trans_bg)
    }

    /**
     * A null model shows "null" as the name through the string template.
     */
    override fun convert(holder: BaseViewHolder, popularShortcutModel: PopularShortcutModel?) {

        holder.setText(R.id.tvName, "${holder.adapterPosition + 1}. ${popularShortcutModel?.name}")
        // Example: position 3 shows "4. name" in green and position 4 shows "5. name" in gray. The
        // colours follow position, so the activity rebinds after each drag.
        if(holder.adapterPosition<4){
            setGreenBackground(holder)
        }else
            setGrayBackground(holder)
    }

    fun onRoundClick(position: Int, round: Round) {}
}
