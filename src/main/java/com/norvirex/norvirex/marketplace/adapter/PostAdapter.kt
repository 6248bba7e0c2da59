/*
 * Binds post thumbnails for three list modes chosen by viewType: SELLER, BUYER and SAVED_POST,
 * matched case-insensitively. convert first sets the image, either a placeholder or one loaded
 * from post.media, then the title and age text. It then registers imgMenu clicks so the host's
 * child-click listener receives them. Last, the mode decides whether a colored overlay with a
 * status label covers the thumbnail and whether the menu button shows. viewType is a var, so rows
 * only reflect a new mode after they are rebound.
 */
package com.norvirex.norvirex.marketplace.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.model.Post

/**
 * isMarketOrJob changes the placeholder padding and the label wording for unavailable posts (sold
 * versus close).
 */
class PostAdapter(layoutResId: Int, data: MutableList<Post>, var viewType: String, val isMarketOrJob: Boolean) :
    BaseQuickAdapter<Post, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, post: Post) {
        // Null or blank media shows the gray placeholder, padded 7 dp on every side when
        // isMarketOrJob is false.
        if (post.media.isNullOrBlank()) {
            holder.setImageResource(R.id.imgSellerIcon, R.drawable.ic_job_filled_gray)
            if (!isMarketOrJob) {
                val padding = Utils.convertDp2Pixels(mContext, 7)
                holder.getView<SquaredImageView>(R.id.imgSellerIcon).setPadding(padding, padding, padding, padding)
            }
        } else {
            // Padding is reset to 0 because a recycled view may still carry the placeholder's 7 dp
            // padding.
            if (!isMarketOrJob) {
                holder.getView<SquaredImageView>(R.id.imgSellerIcon).setPadding(0, 0, 0, 0)
            }
            Utils.setImageFromUrl(
                mContext,
                post.media,
                holder.getView<SquaredImageView>(R.id.imgSellerIcon),
                true,
                true,
                -1,
                false,
                null,
                "m",
                "marketplace/"
            )
        }

        // A null or blank title falls back to the draft title string.
        if (post.title.isNullOrBlank()) {
            holder.setText(R.id.tvPostTitle, mContext.getString(R.string.draft_title))
        } else {
            holder.setText(R.id.tvPostTitle, post.title)
        }
        holder.setText(R.id.tvAgo, post.ago)
        holder.addOnClickListener(R.id.imgMenu)

        // The draft check runs before the availability check, so a draft that is also unavailable
        // shows the draft label on the orange overlay.
        if (viewType.equals("SELLER", ignoreCase = true)) {
            // Drafts and inactive posts both show the draft overlay
            if (post.isDraft == 1 || post.isActive == 0) {
                holder.setGone(R.id.frmOverlay, true)
                holder.setGone(R.id.tvPostSold, true)
                holder.setText(R.id.tvPostSold, mContext.getString(R.string.draft_title))
                holder.setBackgroundColor(R.id.frmOverlay, ContextCompat.getColor(mContext, R.color.orange_50_opacity))
            } else if (post.isAvailable == 0) {
                holder.setGone(R.id.frmOverlay, true)
                holder.setGone(R.id.tvPostSold, true)
                // The label text depends on isMarketOrJob, and the overlay turns dark instead of
                // orange.
                if (isMarketOrJob) {
                    holder.setText(R.id.tvPostSold, mContext.getString(R.string.sold))
                } else {
                    holder.setText(R.id.tvPostSold, mContext.getString(R.string.close))
                }
                holder.setBackgroundColor(R.id.frmOverlay, ContextCompat.getColor(mContext, R.color.color_cc14212A))
            } else {
                // Available, published posts hide both views, since a recycled view may still show
                // another post's overlay.
                holder.setGone(R.id.frmOverlay, false)
                holder.setGone(R.id.tvPostSold, false)
            }
        } else if (viewType.equals("BUYER", ignoreCase = true)) {
            // Buyers never see a draft state; only isAvailable == 0 adds the overlay, and the menu
            // button is hidden in every case.
            if (post.isAvailable == 0) {
                holder.setGone(R.id.frmOverlay, true)
                holder.setGone(R.id.tvPostSold, true)

                if (isMarketOrJob) {
                    holder.setText(R.id.tvPostSold, mContext.getString(R.string.sold))
                } else {
                    holder.setText(R.id.tvPostSold, mContext.getString(R.string.close))
                }
                holder.setBackgroundColor(R.id.frmOverlay, ContextCompat.getColor(mContext, R.color.color_cc14212A))
            } else {
                holder.setGone(R.id.frmOverlay, false)
                holder.setGone(R.id.tvPostSold, false)
            }
            holder.setGone(R.id.imgMenu, false)
        } else if (viewType.equals("SAVED_POST", ignoreCase = true)) {
            // Saved posts never show the overlay but always show the menu button.
            holder.setGone(R.id.frmOverlay, false)
            holder.setGone(R.id.tvPostSold, false)
            holder.setGone(R.id.imgMenu, true)
        }
    }
}
