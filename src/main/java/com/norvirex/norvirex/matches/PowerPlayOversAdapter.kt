/*
 * Fills each over's cell in the power-play grid with the over number, and gives the cell a
 * background colour that shows the over's state, resolved through the adapter's context.
 */
package com.norvirex.norvirex.matches

import android.content.Context
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PowerPlayOver

/** A grid of overs: a power-play over, an over taken by another power play, or a free one. */
class PowerPlayOversAdapter(private val context: Context, layoutResId: Int, data: List<PowerPlayOver>) :
    BaseQuickAdapter<PowerPlayOver, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: PowerPlayOver) {
        helper.setText(R.id.tvOver, item.over.toString())
        // The power-play flag is tested first, so an over flagged both as power play and as
        // disabled shows the selected colour; any value other than 1 counts as not set.
        val color = when {
            item.isPowerPlay() == 1 -> R.color.power_play_over_selected
            item.isDisable() == 1 -> R.color.power_play_over_disabled
            else -> R.color.power_play_over_free
        }
        helper.setBackgroundColor(R.id.tvOver, ContextCompat.getColor(context, color))
    }
}
