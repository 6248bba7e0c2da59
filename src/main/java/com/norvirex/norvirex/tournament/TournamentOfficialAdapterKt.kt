/*
 * Shows match officials as selectable cards and tracks at most one selected entry. A caller sets
 * creatorId and loginUserId, then calls setSelection on a tap. setSelection updates selectedPos
 * and selectedOfficial and requests a full rebind. convert then paints each card with
 * applySelectedStyle or applyUnselectedStyle by comparing its layout position with selectedPos.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.MatchOfficials

class TournamentOfficialAdapterKt constructor(layoutResId: Int, data: List<MatchOfficials>, mContext: Activity, private var hasAddDeleteOption: Boolean) :
    BaseQuickAdapter<MatchOfficials, BaseViewHolder>(layoutResId, data) {
    internal var creatorId = ""
    internal var loginUserId = ""
    /**
     * -1 means nothing is selected; setSelection always changes this together with
     * selectedOfficial.
     */
    var selectedPos = -1
    var selectedOfficial: MatchOfficials? = null

    /**
     * Resets every attribute that the selected style changes, because a recycled card may still
     * carry it; the row layout root must be a CardView or this cast fails.
     */
    private fun applyUnselectedStyle(viewHolder: BaseViewHolder) {
        val tvTeamName = viewHolder.itemView as CardView
        tvTeamName.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.raw_background
            )
        )
        viewHolder.getView<View>(R.id.imgSelected).visibility = View.GONE
        viewHolder.getView<View>(R.id.cvSelectedBackground).visibility = View.GONE
        tvTeamName.cardElevation = 4f
    }

    private fun applySelectedStyle(viewHolder: BaseViewHolder) {
        val tvTeamName = viewHolder.itemView as CardView
        tvTeamName.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.green_background_color
            )
        )
        viewHolder.getView<View>(R.id.imgSelected).visibility = View.VISIBLE
        viewHolder.getView<View>(R.id.cvSelectedBackground).visibility = View.VISIBLE
        tvTeamName.cardElevation = 10f
    }

    /**
     * Tapping the selected row again clears it. With selectedPos 2, setSelection(2) gives -1 and
     * null, while setSelection(4) gives 4 and data[4]. The full notify rebinds both the old card
     * and the new one.
     */
    fun setSelection(position: Int) {
        if (selectedPos == position) {
            selectedPos = -1
            selectedOfficial = null
        } else {
            selectedPos = position
            selectedOfficial = data[position]
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, scorer: MatchOfficials?) {

        // A null item throws here, so the list must not hold nulls.
        with(scorer!!) {
            holder.setText(com.norvirex.stpl.R.id.tvTeamName, name)
            holder.setGone(com.norvirex.stpl.R.id.ivProTag, false)

            if (!profilePhoto.isBlank()) {
                val imgTeamLogo = holder.getView<SquaredImageView>(R.id.imgTeamLogo)
                Utils.setImageFromUrl(
                    mContext,
                    profilePhoto, imgTeamLogo, true, true, -1, false, null, "m", "services_media/"
                )
            } else {
                holder.setImageResource(R.id.imgTeamLogo, R.drawable.about)
            }

            holder.addOnClickListener(com.norvirex.stpl.R.id.btnDelete)

            // The delete button is shown only when the two ids match.
            if (loginUserId == creatorId) {
                holder.setGone(com.norvirex.stpl.R.id.btnDelete, true)
            } else {
                holder.setGone(com.norvirex.stpl.R.id.btnDelete, false)
            }

            // With this option the first card acts as an add tile: its logo is replaced and its
            // delete button hidden, which overrides the checks above.
            if (hasAddDeleteOption) {
                if (holder.layoutPosition == 0) {
                    holder.setImageResource(R.id.imgTeamLogo, R.drawable.add_icon_square)
                    holder.setGone(com.norvirex.stpl.R.id.btnDelete, false)
                } else {
                    holder.addOnClickListener(com.norvirex.stpl.R.id.btnDelete)
                }
            }

            if (selectedPos == holder.layoutPosition) {
                applySelectedStyle(holder)
            } else {
                applyUnselectedStyle(holder)
            }
        }
    }

}
