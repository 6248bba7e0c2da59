/*
 * Finishes a request to end a match. It hides the progress dialog. On success it returns RESULT_OK
 * to the caller and closes the match screen with a slide animation. Errors are only logged.
 */
package com.norvirex.norvirex.scorecard

import android.app.Activity
import android.app.Dialog

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class SetMatchEndCallback(
        private val progressDialog: Dialog,
        private val matchActivity: UpcomingMatchInfoActivityKt) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (err == null) {
            try {
                // A null response turns into the text "null", which JSONObject rejects with
                // JSONException, so the screen stays open.
                val json = response?.data.toString()
                val jsonObject = JSONObject(json)
                Logger.d("checkUserCanDeleteMatch $jsonObject")
                // setResult runs before the finish so the caller receives RESULT_OK.
                matchActivity.setResult(Activity.RESULT_OK)
                Utils.finishActivitySlide(matchActivity)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            Logger.d("err $err")
        }
    }
}
