package com.norvirex.norvirex.shots.widget.controller

import android.content.Context
import xyz.doikki.videoplayer.controller.GestureVideoController

/** The player's controller: it holds only the control components that the screens add to it. */
class StandardVideoController(context: Context) : GestureVideoController(context) {
    override fun getLayoutId(): Int = 0
}
