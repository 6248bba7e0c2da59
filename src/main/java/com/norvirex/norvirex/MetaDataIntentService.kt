/*
 * Sends one metadata request per start command, keyed by the last stored sync time. On success it
 * turns the returned cities into CityMaster rows and stores them with the new sync time. It then
 * broadcasts and stops itself, whether or not the request succeeded.
 */
package com.norvirex.norvirex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexContract

/**
 * Syncs the metadata (the cities) changed since "sync_date_time" into the local database, then
 * tells the screens waiting for it with the "intent_action_metadata_sync" broadcast.
 */
class MetaDataIntentService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // From Android O the service posts a low-importance notification on the "sync" channel and
        // runs in the foreground while the request is out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel("sync", "Sync", NotificationManager.IMPORTANCE_LOW))
            startForeground(1, NotificationCompat.Builder(this, "sync").setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.loadin_meta_data)).build())
        }
        val prefs = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        // The stored time is 0 until a sync has succeeded once.
        ApiCallManager.enqueue("getMetaData", NorviRex.apiClient.getMetaData(Utils.udid(this), NorviRex.getApp().accessToken,
            prefs.getLong("sync_date_time", 0)), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err == null) {
                    val cities = response!!.jsonObject.optJSONArray("cities")
                    // A missing "cities" array gives zero rows rather than an error. Each city
                    // becomes one row.
                    val rows = (0 until (cities?.length() ?: 0)).map { cities!!.getJSONObject(it) }.map {
                        ContentValues().apply {
                            put(NorviRexContract.CityMaster.C_PK_CITYID, it.optInt("city_id"))
                            put(NorviRexContract.CityMaster.C_CITYNAME, it.optString("city_name"))
                            put("fk_stateId", it.optInt("state_id"))
                            put("fk_countryId", it.optInt("country_id"))
                        }
                    }
                    NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE, rows.toTypedArray())
                    // Saved only on success: the response's datetime, or the device clock in
                    // milliseconds when that is absent.
                    prefs.putLong("sync_date_time", response.jsonObject.optLong("datetime", System.currentTimeMillis()))
                }
                // Sent on failure too, so waiting screens still hear back. setPackage keeps the
                // broadcast inside the app.
                sendBroadcast(Intent("intent_action_metadata_sync").setPackage(packageName))
                // stopSelf(startId) ends the service only if no newer start arrived meanwhile.
                stopSelf(startId)
            }
        })
        // If the process is killed, the system does not restart the service to redo the sync.
        return START_NOT_STICKY
    }
}
