/*
 * Binds testimonial rows, showing only each author's profile photo in a circular view. An empty
 * profilePhoto shows the default picture, which also replaces any photo from a recycled row.
 * Otherwise the photo is loaded through Utils.setImageFromUrl with the "m" and "user_profile/"
 * arguments.
 */
package com.norvirex.norvirex.user.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CircleImageView
import com.norvirex.norvirex.model.Testimonials
import com.norvirex.stpl.R

class GoProv3TestimonialAdapterKt(
    layoutResId: Int,
    data: ArrayList<Testimonials>
) : BaseQuickAdapter<Testimonials, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, testimonial: Testimonials) {
        val imgMain = holder.getView<CircleImageView>(R.id.imgPlayer)
        if (Utils.isEmptyString(testimonial.profilePhoto)) {
            imgMain.setImageResource(R.drawable.default_player)
        } else {
            Utils.setImageFromUrl(
                mContext,
                testimonial.profilePhoto,
                imgMain,
                true,
                true,
                -1,
                false,
                null,
                "m",
                "user_profile/"
            )
        }
    }
}
