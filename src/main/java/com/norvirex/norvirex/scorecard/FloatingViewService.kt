package com.norvirex.norvirex.scorecard

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The floating live-score view over other apps: not in this checkout, so a service that shows nothing. */
class FloatingViewService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
