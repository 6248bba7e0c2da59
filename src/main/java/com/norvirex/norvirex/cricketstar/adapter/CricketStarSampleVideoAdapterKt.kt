/*
 * Binds each CricketStarVideosModel to a video-sample card sized from the screen width, with a
 * thumbnail, a coloured detail line and controls whose visibility follows videoStatus.
 * onCreateDefViewHolder builds CustomViewHolder rows and convert fills them on every bind. Taps on
 * the play, select, upload, preview, re-upload and progress views are only registered here, so
 * they reach whatever item-child click listener the adapter's owner sets.
 */
package com.norvirex.norvirex.cricketstar.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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

class CricketStarSampleVideoAdapterKt(mContext: Context, layoutResId: Int, data: List<CricketStarVideosModel>?) :
    BaseQuickAdapter<CricketStarVideosModel, CricketStarSampleVideoAdapterKt.CustomViewHolder>(layoutResId,data) {
    internal var context: Context = mContext
    var selectedPosition = 0
    var displayMetrics: DisplayMetrics? = null
    public override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): CustomViewHolder {
        // Inflates raw_cric_star_video whatever layoutResId the constructor got, and tags the root
        // with its holder so code holding only the item view can reach the holder.
        val customViewHolder = CustomViewHolder(getItemView(R.layout.raw_cric_star_video, parent))
        customViewHolder.itemView.tag = customViewHolder
        return customViewHolder
    }

    inner class CustomViewHolder(view: View?) : BaseViewHolder(view)

    public override fun convert(holder: CustomViewHolder, cricketStarVideosSample: CricketStarVideosModel?) {
        holder.itemView.tag = holder
        var rtlVideoPreview = holder.getView<RelativeLayout>(R.id.rtlVideoPreview)
        var lnrMain = holder.getView<LinearLayout>(com.norvirex.stpl.R.id.lnrMain)
        /**
         * The thumbnail ImageView sits inside the PrepareView, so it is found through that view.
         */
        var thumbnail = holder.getView<PrepareView>(R.id.prepareView).findViewById<ImageView>(R.id.thumb)
        displayMetrics = mContext.resources.displayMetrics
        val layoutParams = lnrMain.layoutParams
        // 87% of the screen width
        val width1 =
            (displayMetrics?.widthPixels ?: 0) * 87
        /**
         * Multiplying before the integer division keeps precision: a 1080-pixel screen gives 1080
         * * 87 = 93960, then 939 pixels; with no display metrics the width is 0.
         */
        layoutParams.width = width1 / 100
        /**
         * With no thumbnail URL, Glide loads from the video URL itself; otherwise the stored
         * thumbnail goes through Utils.
         */
        if (cricketStarVideosSample?.videoThumbnailUrl.isNullOrEmpty()) {
            val options = RequestOptions()
            options.isMemoryCacheable
            Glide.with(mContext).setDefaultRequestOptions(options).load(cricketStarVideosSample?.videoUrl)
                .into(thumbnail)
        } else {
            Utils.setImageFromUrl(
                mContext,
                cricketStarVideosSample?.videoThumbnailUrl, thumbnail, true, true, -1, false, null,"l", "video_thumbnail/"
            )
        }

        /**
         * One span per format argument, in the same order as video_selection_details, all pie_text
         * coloured with factor 1f; a null field becomes the text "null" through toString.
         */
        var list = ArrayList<SpannableTextKt>()
        list.add(SpannableTextKt(cricketStarVideosSample?.angle.toString(), ContextCompat.getColor(mContext, R.color.pie_text),1f))
        list.add(SpannableTextKt(cricketStarVideosSample?.timeText.toString(), ContextCompat.getColor(mContext, R.color.pie_text),1f))
        list.add(SpannableTextKt(cricketStarVideosSample?.sizeText.toString(), ContextCompat.getColor(mContext, R.color.pie_text),1f))
        list.add(SpannableTextKt(cricketStarVideosSample?.formatType.toString(), ContextCompat.getColor(mContext, R.color.pie_text),1f))
        holder.setText(
            R.id.tvVideoNote, Utils.getMultiSpanText(
                mContext,mContext.getString(
                    R.string.video_selection_details,
                    cricketStarVideosSample?.angle, cricketStarVideosSample?.timeText,
                    cricketStarVideosSample?.sizeText, cricketStarVideosSample?.formatType
                ),list
            )
        )

        /**
         * Registering these eight child views on every bind lets the item-child click listener
         * tell which one was tapped.
         */
        holder.addOnClickListener(R.id.imgPlay)
        holder.addOnClickListener(R.id.start_play)
        holder.addOnClickListener(com.norvirex.stpl.R.id.tvSelectVideo)
        holder.addOnClickListener(com.norvirex.stpl.R.id.tvVideoName)
        holder.addOnClickListener(com.norvirex.stpl.R.id.tvUploadVideo)
        holder.addOnClickListener(com.norvirex.stpl.R.id.tvPreview)
        holder.addOnClickListener(com.norvirex.stpl.R.id.tvReUpload)
        holder.addOnClickListener(com.norvirex.stpl.R.id.rtlProgress)

        /**
         * setGone(id, true) shows a view and setGone(id, false) hides it. Rows with status 1 or 2
         * but no localMedia match none of the branches below, so none of these calls run for them.
         */
        if (cricketStarVideosSample?.localMedia != null && (cricketStarVideosSample.videoStatus == 1 || cricketStarVideosSample.videoStatus == 2)) {
            holder.setGone(com.norvirex.stpl.R.id.tvSelectVideo,false)
            holder.setGone(com.norvirex.stpl.R.id.lnrVideoStatus,true)
            holder.setGone(com.norvirex.stpl.R.id.tvVideoName,true)
            holder.setGone(com.norvirex.stpl.R.id.imgSuccess,false)
            holder.setGone(com.norvirex.stpl.R.id.lnrPreviewButtons,false)
            // Status 1 shows the upload button and hides progress; status 2 does the reverse.
            if (cricketStarVideosSample.videoStatus == 1) {
                holder.setText(com.norvirex.stpl.R.id.tvVideoStatus,mContext.getString(R.string.video_selected))
                holder.setGone(com.norvirex.stpl.R.id.tvUploadVideo,true)
                holder.setGone(com.norvirex.stpl.R.id.rtlProgress,false)
            } else if(cricketStarVideosSample.videoStatus == 2){
                holder.setText(com.norvirex.stpl.R.id.tvVideoStatus,mContext.getString(R.string.uploading))
                holder.setGone(com.norvirex.stpl.R.id.rtlProgress,true)
                holder.setGone(com.norvirex.stpl.R.id.tvUploadVideo,false)
            }
            var videoName: String? = null
            if (cricketStarVideosSample.localMedia != null && cricketStarVideosSample.localMedia!!.path != null) {
                var preloadPathName = cricketStarVideosSample.localMedia!!.path
                // Keeps the text after the last slash: "/sdcard/clips/net.mp4" gives "net.mp4";
                // with no slash lastIndexOf is -1, so substring(0) keeps the whole path.
                videoName = preloadPathName.substring(preloadPathName.lastIndexOf("/") + 1)
            }
            holder.setText(com.norvirex.stpl.R.id.tvVideoName,videoName)
        } else if (cricketStarVideosSample?.videoStatus == 3) {
            holder.setGone(com.norvirex.stpl.R.id.tvSelectVideo,false)
            holder.setGone(com.norvirex.stpl.R.id.lnrVideoStatus,true)
            holder.setText(com.norvirex.stpl.R.id.tvVideoStatus,mContext.getString(R.string.uploaded_successful))
            holder.setGone(com.norvirex.stpl.R.id.tvVideoName,false)
            holder.setGone(com.norvirex.stpl.R.id.tvUploadVideo,false)
            holder.setGone(com.norvirex.stpl.R.id.imgSuccess,true)
            holder.setGone(com.norvirex.stpl.R.id.lnrPreviewButtons,true)
            holder.setGone(com.norvirex.stpl.R.id.rtlProgress,false)
        } else if (cricketStarVideosSample?.videoStatus == 0) {
            holder.setGone(com.norvirex.stpl.R.id.tvSelectVideo,true)
            holder.setGone(com.norvirex.stpl.R.id.lnrVideoStatus,false)
        }
    }
}
