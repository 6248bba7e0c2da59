/*
 * A bottom control bar built in code, which the controller drives as a control component. attach
 * hands it a ControlWrapper for play, seek and full screen. The controller's callbacks then show
 * or hide the bar, swap the play icon and move the seek bar.
 */
package com.norvirex.norvirex.shots.widget.component

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.VideoView

/** The bottom bar of a video: play/pause, a seek bar and a full screen button. */
open class VodControlView(context: Context) : FrameLayout(context), IControlComponent {

    private var controlWrapper: ControlWrapper? = null
    private val bar = LinearLayout(context)
    private val playButton = ImageView(context)
    private val seekBar = SeekBar(context)
    /**
     * Protected so that subclasses such as FullScreenVodControlView can hide it.
     */
    protected val fullScreenButton = ImageView(context)

    init {
        playButton.setImageResource(android.R.drawable.ic_media_play)
        playButton.setOnClickListener { controlWrapper?.togglePlay() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek; the setProgress calls below also move the bar, and
                // without this check they would seek the player back onto itself.
                if (fromUser) controlWrapper?.seekTo(progress.toLong())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        fullScreenButton.setImageResource(android.R.drawable.ic_menu_crop)
        // The cast gives null when the view was built with a context that is not an Activity, and
        // the wrapper then receives no activity.
        fullScreenButton.setOnClickListener { controlWrapper?.toggleFullScreen(context as? Activity) }
        bar.addView(playButton)
        bar.addView(seekBar, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(fullScreenButton)
        // Stays hidden until the controller reports the controls visible through
        // onVisibilityChanged.
        bar.visibility = View.GONE
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        bar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onPlayStateChanged(playState: Int) {
        playButton.setImageResource(
            if (playState == VideoView.STATE_PLAYING) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
        // A return to idle puts the seek bar back at the start.
        if (playState == VideoView.STATE_IDLE) seekBar.progress = 0
    }

    override fun setProgress(duration: Int, position: Int) {
        // Max and progress use the units the controller reports, so a drag to progress p seeks to
        // p in those same units.
        seekBar.max = duration
        seekBar.progress = position
    }

    override fun onPlayerStateChanged(playerState: Int) {}
    override fun onLockStateChanged(isLocked: Boolean) {}
}
