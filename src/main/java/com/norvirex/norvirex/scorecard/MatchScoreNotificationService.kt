package com.norvirex.norvirex.scorecard

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The live-score notification: not in this checkout, so a service that shows nothing. */
class MatchScoreNotificationService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
