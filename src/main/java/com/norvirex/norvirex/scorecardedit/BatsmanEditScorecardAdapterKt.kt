package com.norvirex.norvirex.scorecardedit

import android.content.Context
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PlayerDetail

/** The batsmen of an over in the scorecard editor; an edited one is shown in green. */
class BatsmanEditScorecardAdapterKt(private val context: Context, layoutResId: Int, data: List<PlayerDetail>?) :
    BaseQuickAdapter<PlayerDetail, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, batsman: PlayerDetail?) {
        holder.setText(R.id.tvPlayerName, batsman!!.playerName)
        holder.setTextColor(R.id.tvPlayerName, ContextCompat.getColor(context, if (batsman.isEdited) R.color.green_background_color else R.color.black_text))
    }
}
