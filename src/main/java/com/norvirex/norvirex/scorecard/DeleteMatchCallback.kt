/*
 * Finishes a match delete request. The progress dialog is hidden first. On success the server's
 * message is shown as a toast and navigation restarts in a fresh task. On error the error's
 * message is shown in a bottom error bar. If the body does not parse as a JSON object, the
 * exception is only printed and the user stays on the match screen.
 */
package com.norvirex.norvirex.scorecard

import android.app.Dialog
import android.content.Intent

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.norvirex.tournament.AssociationMainActivity
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class DeleteMatchCallback(
        private val progressDialog: Dialog,
        private val matchActivity: UpcomingMatchInfoActivityKt) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (err == null) {
            try {
                val json = response!!.data.toString()
                val jsonObject = JSONObject(json)
                Logger.d("deleteMatch $jsonObject")
                // optString gives an empty text when "message" is missing, so the toast can be
                // blank.
                Utils.showToast(matchActivity, jsonObject.optString("message"), 2, false)
                // The two constant strings differ, so the intent always targets
                // AssociationMainActivity.
                val intent = if ("1" == "0")
                    Intent(matchActivity, NewsFeedActivity::class.java)
                else
                    Intent(matchActivity, AssociationMainActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the existing task, so the match screen and
                // everything beneath it are gone and Back cannot return to the deleted match.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                matchActivity.startActivity(intent)
                Utils.activityChangeAnimationSlide(matchActivity, true)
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
