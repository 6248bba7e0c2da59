/*
 * Binds each Player into one list row through the BaseQuickAdapter pattern: the library inflates
 * the row layout and calls convert for each visible position, and convert fills the texts, the
 * team label and the photo. The delete and edit icons are only registered as child clicks here, so
 * the hosting screen handles those taps with the row position.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CircleImageView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Player

class TournamentHeroesChangeAdapterKt (layoutResId: Int, data: List<Player>, mContext: Activity) :
    BaseQuickAdapter<Player, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, tournamentAwardList: Player?) {
        holder.setText(R.id.tvHeroesTitle, tournamentAwardList?.awardText)
        holder.setText(com.norvirex.stpl.R.id.tvPlayerName, tournamentAwardList?.playerName)
        holder.setVisible(R.id.lnrTournamentHeroes, true)
        holder.addOnClickListener(R.id.ivDelete)
        holder.addOnClickListener(R.id.ivEdit)
        // The margin is written into the row's own layout params on every bind, so each row,
        // recycled or new, ends up with the same 6 dp top gap.
        val param = holder.getView<View>(R.id.rlMainData).layoutParams as ViewGroup.MarginLayoutParams
        param.setMargins(0, Utils.convertDp2Pixels(mContext, 6), 0, 0)

            holder.setGone(com.norvirex.stpl.R.id.tvTeamName, true)
            holder.setText(com.norvirex.stpl.R.id.tvTeamName, "Team: " + tournamentAwardList?.teamName)

        val ivProfilePhoto = holder.getView<CircleImageView>(com.norvirex.stpl.R.id.ciPlayerPhoto)
        // An empty photo value shows the bundled placeholder instead of starting a network load.
        if (Utils.isEmptyString(tournamentAwardList?.photo)) {
            holder.setImageResource(com.norvirex.stpl.R.id.ciPlayerPhoto, R.drawable.ic_placeholder_player)
        } else {
            Utils.setImageFromUrl(
                mContext,
                tournamentAwardList?.photo,
                ivProfilePhoto,
                true,
                true,
                -1,
                false,
                null,
                "",
                ""
            )

        }

    }

}
