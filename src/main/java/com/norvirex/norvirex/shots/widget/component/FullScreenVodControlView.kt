package com.norvirex.norvirex.shots.widget.component

import android.content.Context
import android.view.View

/** The bottom bar for a screen that has its own full screen button: play/pause and seek only. */
class FullScreenVodControlView(context: Context) : VodControlView(context) {
    init {
        fullScreenButton.visibility = View.GONE
    }
}
