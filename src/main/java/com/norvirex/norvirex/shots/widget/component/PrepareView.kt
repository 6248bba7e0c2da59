/*
 * A play-button overlay that plugs into the video controller as a control component. The
 * controller hands it a ControlWrapper through attach and reports play states to it. It shows
 * itself only while the player is idle or in error.
 */
package com.norvirex.norvirex.shots.widget.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.VideoView

/** Covers the player with a play button until the video plays. */
class PrepareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IControlComponent {

    private var controlWrapper: ControlWrapper? = null

    init {
        val play = ImageView(context)
        play.setImageResource(android.R.drawable.ic_media_play)
        addView(play, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** A tap on this view starts the video. */
    fun setClickStart() {
        // Only after this call does a tap on the overlay start playback; before attach the wrapper
        // is null and a tap does nothing.
        setOnClickListener { controlWrapper?.start() }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onPlayStateChanged(playState: Int) {
        // Any other state, such as preparing, playing or paused, hides the overlay so the video
        // can be seen.
        visibility = if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_ERROR) View.VISIBLE else View.GONE
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}
    override fun onPlayerStateChanged(playerState: Int) {}
    override fun setProgress(duration: Int, position: Int) {}
    override fun onLockStateChanged(isLocked: Boolean) {}
}
