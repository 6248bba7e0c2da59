/*
 * Binds each Gamification item to one badge row, filling two text views and loading two images
 * through Utils.setImageFromUrl.
 */
package com.norvirex.norvirex.story

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Gamification

class StoryMatchBadgesAdapterKt(val context: Context, notifications: List<Gamification>) :
        BaseQuickAdapter<Gamification, BaseViewHolder>(R.layout.raw_story_match_badges, notifications) {
    internal var viewHolder: BaseViewHolder? = null
    private val badges: List<Gamification> = notifications
    /**
     * BaseQuickAdapter calls this once per row; the two image loads differ only in the URL field
     * and the folder argument, "user_profile/" versus "gamification_icon/".
     */
    override fun convert(holder: BaseViewHolder, item: Gamification) {
        holder.setText(com.norvirex.stpl.R.id.tvName, item.name)
        holder.setText(com.norvirex.stpl.R.id.tvPlayerName, item.playerName)
        Utils.setImageFromUrl(mContext, item.playerPhoto,
                holder.getView<ImageView>(com.norvirex.stpl.R.id.ivPlayerPhoto), true, true, -1, false, null, "m", "user_profile/")


        Utils.setImageFromUrl(mContext, item.icon,
                holder.getView<ImageView>(R.id.ivUnlockedBadge), true, true, -1, false, null, "m", "gamification_icon/")
    }
}
