/*
 * Lists players as cards for single selection, with the chosen card highlighted. selectedPos holds
 * the adapter position of the selected row, or RecyclerView.NO_POSITION when nothing is selected.
 * A change to it shows up only when rows are bound again.
 */
package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Player

class PlayerSelectionAdapter(
        layoutResId: Int, data: ArrayList<Player>,
        mActivity: Activity
) : BaseQuickAdapter<Player, BaseViewHolder>(layoutResId, data) {

    internal var mActivity: Activity = mActivity
    var selectedPos = RecyclerView.NO_POSITION

    /**
     * Both style methods set the background, the two selection markers and the elevation, so
     * either one fully restyles a recycled row.
     */
    fun styleUnselected(view: View) {
        val card = view.findViewById<CardView>(R.id.card_view)
        card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.raw_background))
        view.findViewById<View>(R.id.imgSelected).visibility = View.GONE
        view.findViewById<View>(R.id.cvSelectedBackground).visibility = View.GONE
        card.cardElevation = 4f
    }


    fun styleSelected(view: View) {
        val card = view.findViewById<CardView>(R.id.card_view)
        card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.green_background_color))
        view.findViewById<View>(R.id.imgSelected).visibility = View.VISIBLE
        view.findViewById<View>(R.id.cvSelectedBackground).visibility = View.VISIBLE
        card.cardElevation = 10f
    }

    /**
     * A null photo shows the placeholder image, and any other value is loaded from its URL.
     */
    override fun convert(holder: BaseViewHolder, player: Player) {
            holder.setText(R.id.tvPlayerName, player.name)
            if (player.photo == null)
                holder.setImageResource(R.id.imgPlayer, R.drawable.ic_placeholder_player)
            else
                Utils.setImageFromUrl(mContext, player.photo, holder.getView(R.id.imgPlayer),
                        true, true, -1, false, null, "m", "user_profile/"
                )
        // A negative selectedPos styles every row as unselected. Otherwise only the row whose
        // layout position matches is selected: selectedPos 2 highlights the third row.
        if(selectedPos >= 0){
            if (selectedPos == holder.layoutPosition) {
                styleSelected(holder.convertView)
            } else {
                styleUnselected(holder.convertView)
            }
        } else {
            styleUnselected(holder.convertView)
        }

    }
}
