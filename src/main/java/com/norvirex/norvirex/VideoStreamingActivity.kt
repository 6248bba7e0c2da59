package com.norvirex.norvirex

import android.os.Bundle
import xyz.doikki.videoplayer.player.VideoView

/** Plays the video at "extra_video_url" (not in this checkout: the shortest screen that plays it). */
class VideoStreamingActivity : BaseActivity() {
    private lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoView = VideoView(this)
        setContentView(videoView)
        videoView.setUrl(intent.getStringExtra("extra_video_url"))
        videoView.start()
    }

    override fun onDestroy() {
        videoView.release()
        super.onDestroy()
    }
}
