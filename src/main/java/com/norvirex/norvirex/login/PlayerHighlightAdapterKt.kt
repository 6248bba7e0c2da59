/*
 * Binds highlight clips to rows with a title, a thumbnail and a play or lock icon. The icon is
 * chosen by the adapter-wide isLock flag, which applies to every row alike.
 */
package com.norvirex.norvirex.login

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.PlayerHighlight
import com.norvirex.stpl.R

class PlayerHighlightAdapterKt(
    internal var context: Context,
    layoutResId: Int,
    data: MutableList<PlayerHighlight>?,
    var isLock: Boolean
) : BaseQuickAdapter<PlayerHighlight, BaseViewHolder>(layoutResId, data) {
    var selectedPosition: Int = 0

    /**
     * Joins the summary, " vs ", the opponent team and the match date reformatted from
     * yyyy-MM-dd'T'HH:mm:ss to dd-MM-yyyy.
     */
    fun buildTitle(item: PlayerHighlight): String {
        return item.summary + " vs " + item.opponentTeam + " " +
                Utils.changeDateformate(
                    item.matchDate,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "dd-MM-yyyy"
                )
    }

    override fun convert(helper: BaseViewHolder, item: PlayerHighlight) {
        helper.setText(R.id.tvTitle, buildTitle(item))
        if (isLock)
            helper.setImageResource(R.id.ivPlay, com.norvirex.norvirex.R.drawable.ic_lock_white)
        else
            helper.setImageResource(R.id.ivPlay, com.norvirex.norvirex.R.drawable.ic_play_white)
        // Uses the context passed to the constructor rather than the base adapter's mContext.
        Utils.setImageFromUrl(context, item.thumbnailUrl, helper.getView(R.id.ivThumbnail), true, true, -1, false, null, "", "")
    }
}
