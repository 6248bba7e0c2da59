/*
 * Finishes a request that sets a pause event on a match. On success it shows the server's message,
 * stores a local note for the interval and closes the match screen with RESULT_OK. On error it
 * shows the error's message in a bottom bar. The note text comes from eventType, compared without
 * case against two string resources. A success reply with null data does nothing beyond hiding the
 * dialog.
 */
package com.norvirex.norvirex.scorecard

import android.app.Activity
import android.app.Dialog

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class SetMatchPauseInningCallback(
        private val progressDialog: Dialog,
        private val matchActivity: UpcomingMatchInfoActivityKt,
        private val eventType: String,
        private val otherNote: String) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (err == null) {
            if (response?.data != null) {

                // The cast assumes data is a Gson JsonObject; its text is reparsed into org.json
                // to read the message.
                val jsonObject = response.data as JsonObject
                Logger.d("jsonObject $jsonObject")
                try {
                    val json = JSONObject(jsonObject.toString())
                    // A missing "message" gives an empty text; the note insert and the finish
                    // still run.
                    val message = json.optString("message")
                    showBottomSuccessBar(matchActivity, "", message)
                    var parseString = ""
                    var isStumps = 0
                    // Worked cases: an eventType matching the stumps label stores "End Of Day"
                    // with isStumps 1. The "other" label stores otherNote with 0. Any other value
                    // is stored as given with 0.
                    if (eventType.equals(matchActivity.getString(R.string.opt_event_stumps), ignoreCase = true)) {
                        parseString = "End Of Day"
                        isStumps = 1
                    } else if (eventType.equals(matchActivity.getString(R.string.opt_event_other), ignoreCase = true)) {
                        parseString = otherNote
                    } else {
                        parseString = eventType
                    }
                    // The note is keyed by the activity's matchId and startDateTime and is written
                    // before the screen returns its result.
                    NorviRex.getApp().database.insertMatchNoteOfInterval(matchActivity.matchId, matchActivity.startDateTime, parseString, isStumps)
                    matchActivity.setResult(Activity.RESULT_OK)
                    Utils.finishActivitySlide(matchActivity)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        } else {
            Logger.d("err $err")
            showBottomErrorBar(matchActivity, err.message)
        }
    }
}
