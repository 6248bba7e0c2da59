/*
 * Handles the save response for the shortcut order. On error it only logs and hides the progress
 * dialog, leaving the screen open. On success it sets RESULT_OK, hides the dialog and finishes the
 * activity.
 */
package com.norvirex.norvirex.newsfeed

import android.app.Activity
import android.app.Dialog

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class SetPopularActionCallback(val progressDialog: Dialog?, val activity: PopularShortcutsActivityKt): CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            Logger.d("err $err")
            Utils.hideProgress(progressDialog)
            return
        }
        Logger.d("set match settings ${response?.data}")

        activity.setResult(Activity.RESULT_OK)
        Utils.hideProgress(progressDialog)
        activity.finish()
    }

}
