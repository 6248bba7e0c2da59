package com.norvirex.norvirex.user

import android.app.IntentService
import android.content.Intent

/**
 * The background sync of the device's contacts with the server. Its upload belongs to the
 * connections screen, which this checkout leaves out; the contacts screens here only ask whether it
 * is running.
 */
@Suppress("DEPRECATION")
class SyncContactsIntentService : IntentService("SyncContactsIntentService") {
    override fun onHandleIntent(intent: Intent?) {}
}
