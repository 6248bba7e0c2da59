/*
 * Binds Player rows and highlights at most one of them: the row whose layout position equals
 * selectedPosition. Callers choose that row through setPlayerSelect, which rebinds every row. For
 * each row, convert shows the player's name and photo, using a placeholder drawable when the photo
 * URL is empty, and then applies either the selected or the unselected style.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CircleImageView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Player

class TournamentAddMoreAwardsAdapterKt(layoutResId: Int,
        data: List<Player>,
        mContext: Activity) :
        BaseQuickAdapter<Player, BaseViewHolder>(layoutResId, data) {

    /**
     * The value -1 matches no layout position, so no row is highlighted until setPlayerSelect is
     * called.
     */
    private var selectedPosition = -1
    override fun convert(holder: BaseViewHolder, searchResult: Player?) {
        holder.setText(R.id.tvPlayerName, searchResult?.playerName)
        holder.setGone(R.id.tvTeamName, true)
        holder.setText(R.id.tvTeamName, "Team " + searchResult?.teamName)
        val imageUrl = searchResult?.photo
        val profileImage = holder.getView<CircleImageView>(R.id.ciPlayerPhoto)
        // The cast requires the card to sit in a parent whose layout params carry margins, and
        // each bind resets all four margins to 2dp.
        val layoutParam = holder.getView<CardView>(R.id.card_view).layoutParams as ViewGroup.MarginLayoutParams
        layoutParam.setMargins(Utils.convertDp2Pixels(mContext, 2), Utils.convertDp2Pixels(mContext, 2), Utils.convertDp2Pixels(mContext, 2), Utils.convertDp2Pixels(mContext, 2))
        if (Utils.isEmptyString(imageUrl)) {
            holder.setImageResource(R.id.ciPlayerPhoto, R.drawable.ic_placeholder_player)
        } else {

            Utils.setImageFromUrl(mContext, imageUrl, profileImage, true, true, -1, false, null, "", "")
        }

        // Both branches are needed because row views are recycled: without the unselected reset, a
        // reused view would keep the green highlight of an earlier row.
        if (selectedPosition == holder.layoutPosition) {
            applySelectedStyle(holder.itemView)
        } else {
            applyUnselectedStyle(holder.itemView)
        }
    }

    private fun applyUnselectedStyle(view: View) {
        val layoutSelection = view.findViewById<RelativeLayout>(R.id.rlMainData)
        layoutSelection.setBackgroundColor(ContextCompat.getColor(mContext, R.color.raw_background))
        view.findViewById<View>(R.id.imgSelected).visibility = View.GONE
        view.findViewById<View>(R.id.cvSelectedBackground).visibility = View.GONE
    }

    private fun applySelectedStyle(view: View) {
        val layoutSelection = view.findViewById<RelativeLayout>(R.id.rlMainData)
        layoutSelection.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_background_color))
        view.findViewById<View>(R.id.imgSelected).visibility = View.VISIBLE
        view.findViewById<View>(R.id.cvSelectedBackground).visibility = View.VISIBLE
    }

    /**
     * notifyDataSetChanged rebinds every row, which clears the old highlight and styles the new
     * one; passing -1 clears the highlight entirely.
     */
    fun setPlayerSelect(mPlayerSelect: Int) {
        selectedPosition = mPlayerSelect
        notifyDataSetChanged()
    }


}
