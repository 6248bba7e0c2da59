/*
 * Reports the result of submitting bonus points. After hiding the progress dialog, it shows the
 * server's "message" in a success bar or the error's message in an error bar. The match screen
 * stays open in both cases.
 */
package com.norvirex.norvirex.scorecard

import android.app.Dialog

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class SubmitBonusPointDataCallback(
        private val progressDialog: Dialog,
        private val matchActivity: UpcomingMatchInfoActivityKt) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (err == null) {
            try {
                val json = response!!.data.toString()
                val jsonObject = JSONObject(json)
                Logger.d("submit_bonus_point_match $jsonObject")
                // optString gives an empty text when "message" is absent, so the success bar can
                // appear with no text.
                val message = jsonObject.optString("message")
                showBottomSuccessBar(matchActivity, "", message)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            val msg = err.message
            Logger.d("err $err")
            showBottomErrorBar(matchActivity, msg)
        }
    }
}
