/*
 * Binds gallery images into card rows and highlights the most recently tapped row. onRoundClick
 * flips the tapped model's isSelected flag, records the position in selectedPos and rebinds every
 * row. convert then styles each card from selectedPos rather than from isSelected, and loads the
 * item's image URL.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.GalleryModelKt

class TournamentGalleryAdapterKt(layoutResId: Int, data: List<GalleryModelKt>, mContext: Activity, private var hasMultipleSelection: Boolean) : BaseQuickAdapter<GalleryModelKt, BaseViewHolder>(layoutResId, data) {

    internal var selectedRounds: ArrayList<Boolean> = arrayListOf()
    /**
     * The value -1 means no row has been tapped yet; while it stays negative, convert applies no
     * style and each card keeps its layout's default look.
     */
    var selectedPos = -1
    internal var imageSize: String = ""


    private fun applySelectedStyle(holder: BaseViewHolder) {
        // The row's root view must be a CardView, or this cast throws.
        val rootView = holder.itemView as CardView

        rootView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.green_background_color))
        holder.getView<View>(R.id.imgSelected).visibility = View.VISIBLE
        holder.getView<View>(R.id.cvSelectedBackground).visibility = View.VISIBLE
        rootView.cardElevation = 10f
    }

    private fun applyUnselectedStyle(holder: BaseViewHolder) {
        val rootView = holder.itemView as CardView
        rootView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.raw_background))
        holder.getView<View>(R.id.imgSelected).visibility = View.GONE
        holder.getView<View>(R.id.cvSelectedBackground).visibility = View.GONE
        rootView.cardElevation = 4f
    }

    /**
     * Tapping the same row twice turns isSelected off, but selectedPos still points at that row,
     * so it stays highlighted.
     */
    fun onRoundClick(position: Int, round: GalleryModelKt) {
        if (data[position].isSelected) {
            data[position].isSelected = false
        } else {
            data[position].isSelected = true

        }
        selectedPos = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, galleryModel: GalleryModelKt?) {

        if (selectedPos >= 0) {
            if (selectedPos == holder.layoutPosition)
                applySelectedStyle(holder)
            else applyUnselectedStyle(holder)
        }
        // The !! throws if the adapter holds a null item.
        Utils.setImageFromUrl(mContext, galleryModel!!.url, holder.getView<ImageView>(R.id.image), true, true, -1, false, null, "", "default/")
    }

}
