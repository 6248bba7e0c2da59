/*
 * Animation listener that, each time the watched animation ends, starts the supplied animation on
 * the image view and loads the sponsor logo into it again, keeping the banner cycling.
 */
package com.norvirex.norvirex

import android.view.animation.Animation
import android.widget.ImageView
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.SponsorModel

class SponsorBannerAnimationListener(private val view: ImageView, private val animation: Animation, private val activity: VideoYouTubePlayerActivity, private val model: SponsorModel) :Animation.AnimationListener {

    override fun onAnimationEnd(arg0: Animation) {
        // Any exception from starting the animation or loading the image is printed rather than
        // leaving the animation callback.
        try {
            view.startAnimation(animation)
            Utils.setImageFromUrl(activity, model.logo, view, false, false, -1, false, null, "", "")
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onAnimationRepeat(arg0: Animation) {
    }

    override fun onAnimationStart(arg0: Animation) {
    }

}
