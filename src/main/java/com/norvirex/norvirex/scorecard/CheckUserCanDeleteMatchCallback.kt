/*
 * Handles the reply to a check on whether the user may delete a match. It hides the progress
 * dialog, then, if there is no error and the data parses as a JSON object, it allows deletion on
 * the match activity and rebuilds its options menu. Errors are only logged.
 */
package com.norvirex.norvirex.scorecard

import android.app.Dialog

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class CheckUserCanDeleteMatchCallback : CallbackAdapter() {
    /**
     * Must be assigned before onApiResponse runs, like progressDialog below; reading either
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var matchActivity: UpcomingMatchInfoActivityKt
    lateinit var progressDialog: Dialog

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (err == null) {
            try {
                val json = response!!.data.toString()
                val jsonObject = JSONObject(json)
                Logger.d("checkUserCanDeleteMatch $jsonObject")
                // Set to true whenever the data parses as an object, whatever fields it holds.
                matchActivity.userDeleteMatch = true

                //show hide delete button as per response
                matchActivity.invalidateOptionsMenu()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            Logger.d("err $err")
        }
    }
}
