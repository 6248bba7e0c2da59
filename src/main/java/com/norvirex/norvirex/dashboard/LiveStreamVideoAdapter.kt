/*
 * Binds MatchLiveStreamModel entries to live-stream cards showing match name, ground, city and
 * overs, a thumbnail and a coloured status badge. The card's margins, and in feed mode its width,
 * depend on isFeed and the list size, using a width computed once in init. Each bind first hides
 * the dot and clears its animation, then Live streams show it again blinking through
 * startBlinkAnimation, so a reused row does not keep blinking.
 */
package com.norvirex.norvirex.dashboard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.MatchLiveStreamModel

class LiveStreamVideoAdapter(
    layoutResId: Int,
    context: Context,
    data: MutableList<MatchLiveStreamModel>,
    isFeed: Boolean
) :
    BaseQuickAdapter<MatchLiveStreamModel, BaseViewHolder>(layoutResId, data) {
    internal var context: Context = context
    internal var width: Int = 0
    internal var data: MutableList<MatchLiveStreamModel> = data
    var isFeed: Boolean = isFeed

    init {
        // Multiplying first keeps precision under integer division: a 1080-pixel screen gives 972.
        // Computed once, so it does not follow later screen changes.
        width = context.resources.displayMetrics.widthPixels * 90 / 100
    }


    /**
     * Attaches the animation through view.animation rather than startAnimation; convert removes it
     * with clearAnimation on the next bind.
     */
    fun startBlinkAnimation(view: View) {
        val animation: Animation
        animation = AnimationUtils.loadAnimation(context, R.anim.blink)
        view.animation = animation
    }

    public override fun convert(helper: BaseViewHolder, liveStreamModel: MatchLiveStreamModel) {
        var cardView = helper.getView<View>(com.norvirex.stpl.R.id.cardView)
        val layoutParams: ViewGroup.LayoutParams? = cardView.layoutParams
        // The cast needs the card's parent to supply margin layout params; any other type, or
        // none, throws here.
        var params: ViewGroup.MarginLayoutParams =
            layoutParams as ViewGroup.MarginLayoutParams
        // Feed cards get 5dp side margins and the fixed width only when the list holds at least
        // two items; non-feed cards keep their width and get only a 5dp top margin.
        if (isFeed) {
            if (data.size > 1) {
                params.width = width
            }
            params.setMargins(
                Utils.convertDp2Pixels(
                    context,
                    5
                ),
                0,
                Utils.convertDp2Pixels(
                    context,
                    5
                ),
                0
            )//left,top,right,bottom
            // Makes the changed params take effect on the already inflated card.
            cardView.requestLayout()
        } else {
            params.setMargins(
                0,
                Utils.convertDp2Pixels(context, 5),
                0,
                0
            )//left,top,right,bottom
            cardView.requestLayout()
        }
        val cardStatus: CardView = helper.getView(R.id.cardStatus)

        helper.setText(R.id.tvMatchName, liveStreamModel.matchName)
        helper.setText(
            com.norvirex.stpl.R.id.tvGroundCity,
            liveStreamModel.ground + ", " + liveStreamModel.city + " | Ov." + liveStreamModel.overs
        )
        // A non-empty videoId is put into the youtube_thumb_url format string; without one a fixed
        // hosted image is shown instead.
        if (!Utils.isEmptyString(liveStreamModel.videoId)) {
            val liveVideoThumbUrl: String = context.getString(
                R.string.youtube_thumb_url,
                liveStreamModel.videoId
            )
            val ivThumbnail: ImageView = helper.getView(com.norvirex.stpl.R.id.ivThumbnail)
            Utils.setImageFromUrl(
                context,
                liveVideoThumbUrl,
                ivThumbnail,
                true,
                true,
                -1,
                false,
                null,
                "",
                ""
            )
        } else {
            // put some default image here
            val ivThumbnail: ImageView = helper.getView(com.norvirex.stpl.R.id.ivThumbnail)
            Utils.setImageFromUrl(
                context,
                "https://media.sportsapp.example/android_resources/fb-live-stream-thumb-01.jpg",
                ivThumbnail,
                true,
                true,
                -1,
                false,
                null,
                "",
                ""
            )
        }
        // The badge shows for any non-empty status, but only Scheduled, Completed and Live,
        // matched ignoring case, set its colour and text below; a null status matches none of
        // them.
        helper.setGone(R.id.cardStatus, !Utils.isEmptyString(liveStreamModel.status))
        helper.setGone(R.id.ivDot, false)
        helper.getView<View>(R.id.ivDot).clearAnimation()
        if (liveStreamModel.status.equals("Scheduled", true)) {
            cardStatus.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.orange_light
                )
            )
            helper.setText(R.id.tvStreamStatus, liveStreamModel.status)
        } else if (liveStreamModel.status.equals("Completed", true)) {
            cardStatus.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.match_team_b_bg_color
                )
            )
            helper.setText(R.id.tvStreamStatus, liveStreamModel.status)
        } else if (liveStreamModel.status.equals("Live", true)) {
            cardStatus.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.red_text
                )
            )
            helper.setText(R.id.tvStreamStatus, liveStreamModel.status)
            // Only Live shows the dot and starts it blinking.
            helper.setGone(R.id.ivDot, true)
            val dot: View = helper.getView(R.id.ivDot)
            startBlinkAnimation(dot)
        }

    }

}
