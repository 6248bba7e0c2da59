/*
 * Binds each CricketStarVideosModel to a preview row: a label formatted with the video's angle, a
 * thumbnail in the PrepareView's image, and fixed visibility and click wiring for the row's
 * controls. The image comes from the thumbnail URL when one is set; otherwise Glide loads from the
 * video URL itself. The play, start and delete clicks registered here reach the host through
 * BaseQuickAdapter's child-click callback.
 */
package com.norvirex.norvirex.cricketstar.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.CricketStarVideosModel
import com.norvirex.norvirex.model.SpannableTextKt
import com.norvirex.norvirex.shots.widget.component.PrepareView

class CricketStarPreviewVideoAdapterKt(mContext: Context, layoutResId: Int, data: List<CricketStarVideosModel>?) : BaseQuickAdapter<CricketStarVideosModel, BaseViewHolder>(layoutResId, data) {

    var displayMetrics: DisplayMetrics? = null
    var selectedPosition: Int = 0
    internal var context: Context



    init {
        this.context = mContext
    }

    override fun convert(holder: BaseViewHolder, cricketStarVideosSample: CricketStarVideosModel?) {
        val relativeLayout: RelativeLayout = holder.getView<View>(R.id.rtlVideoPreview) as RelativeLayout
        val prepareView: PrepareView = holder.getView(R.id.prepareView)
        val memberPhoto = prepareView.findViewById<ImageView>(R.id.thumb)
        displayMetrics = mContext.getResources().getDisplayMetrics()
        // upload_video is formatted with the angle as its argument.
        holder.setText(R.id.tvSelectVideo, mContext.getString(R.string.upload_video, cricketStarVideosSample?.angle))
        // A null model also takes this branch, because the safe call yields null.
        if (cricketStarVideosSample?.videoThumbnailUrl.isNullOrEmpty()) {
            val option = RequestOptions()
            option.isMemoryCacheable()
            Glide.with(mContext).setDefaultRequestOptions(option).load(cricketStarVideosSample?.videoUrl).into(memberPhoto)
        } else {
            Utils.setImageFromUrl(mContext, cricketStarVideosSample?.videoThumbnailUrl, memberPhoto, true, true, -1, false, null, "l", "video_thumbnail/")
        }
        var list: MutableList<SpannableTextKt> = ArrayList()

        list.add(SpannableTextKt(cricketStarVideosSample?.angle.toString(), ContextCompat.getColor(mContext, R.color.pie_text), 1.0f))
        list.add(SpannableTextKt(cricketStarVideosSample?.timeText.toString(), ContextCompat.getColor(mContext, R.color.pie_text), 1.0f))
        list.add(SpannableTextKt(cricketStarVideosSample?.sizeText.toString(), ContextCompat.getColor(mContext, R.color.pie_text), 1.0f))

        holder.addOnClickListener(R.id.imgPlay)
        holder.addOnClickListener(R.id.start_play)
        // In this BaseViewHolder, setGone's flag means visible: the action card and video note are
        // hidden, and the overlay and delete icon are shown.
        holder.setGone(R.id.cardAction, false)
        holder.setGone(R.id.tvVideoNote, false)
        holder.setGone(R.id.imgOverlay, true)
        holder.setGone(R.id.imgDelete, true)
        // Delete is clickable as well as visible, so the host's child-click handler receives it
        // along with imgPlay and start_play.
        holder.addOnClickListener(R.id.imgDelete)
    }
}
