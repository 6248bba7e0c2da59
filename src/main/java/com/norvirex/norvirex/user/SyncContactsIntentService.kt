/*
 * Reads each phone entry's name and number into one JSON array, broadcasting progress as it goes,
 * then uploads the whole array in one call. The broadcasts are limited to this app's package and
 * carry their state in extra_status. The upload's answer decides between completed and error.
 */
package com.norvirex.norvirex.user

import android.app.IntentService
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse

/**
 * Uploads the device's contacts to the server (uploadContacts), telling the connections screen how far it got
 * ("intent_sync_contact_broadcast": "extra_status" inProgress with "extraProgress" in percent, uploading, then
 * completed, or error with the server's "dialog_msg").
 */
@Suppress("DEPRECATION")
class SyncContactsIntentService : IntentService("SyncContactsIntentService") {
    override fun onHandleIntent(intent: Intent?) {
        val contacts = JsonArray()
        // A null cursor leaves the array empty, and the empty array is still uploaded.
        contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                contacts.add(JsonObject().apply {
                    addProperty("name", cursor.getString(0))
                    addProperty("mobile", cursor.getString(1))
                })
                // Percent done after each row: with 3 entries this sends 33, 66 and 100. With no
                // rows the loop never runs, so there is no division by zero.
                status("inProgress").putExtra("extraProgress", (cursor.position + 1) * 100 / cursor.count).send()
            }
        }
        status("uploading").send()
        val request = JsonObject()
        request.add("contacts", contacts)
        val app = applicationContext
        ApiCallManager.enqueue("uploadContacts", NorviRex.apiClient.uploadContacts(Utils.udid(app), NorviRex.getApp().accessToken, request),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // The error broadcast carries the server's message for the receiver to show.
                    if (err != null) status("error").putExtra("dialog_msg", err.message).send() else status("completed").send()
                }
            })
    }

    private fun status(status: String) = Intent("intent_sync_contact_broadcast").setPackage(packageName).putExtra("extra_status", status)

    /**
     * Sent through the application object rather than through the service.
     */
    private fun Intent.send() = NorviRex.getApp().sendBroadcast(this)
}
