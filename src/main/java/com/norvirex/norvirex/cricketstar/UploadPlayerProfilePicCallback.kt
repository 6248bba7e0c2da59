/*
 * Completes the photo step of submission. After uploadProfilePhoto returns, it hides the dialog
 * and, unless the server reported an error, opens the video chooser with the same extras and
 * request code that UpdateUserApiCallCallback uses when no photo is pending. The response body is
 * only logged. On error, the message is shown and the form stays open, with the saved registration
 * already in cricketStarPlayerInfoData, so a repeat submit sends its cricket_star_id.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Dialog
import android.content.Intent
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import org.json.JSONException

class UploadPlayerProfilePicCallback(
    val dialog: Dialog,
    private val activity: CricketStarPlayerInfoActivityKt,
) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
            showBottomErrorBar(activity, err.getMessage())
            return
        }
        Logger.d("uploadPlayerProfilePic " + response?.getJsonObject())
        try {
            val intent =
                Intent(activity, CricketStarChooseVideoActivityKt::class.java)
            intent.putExtra("cricket_star_data", activity.cricketStarLandingPageData)
            intent.putExtra("cricket_star_user_data", activity.cricketStarPlayerInfoData)
            activity.startActivityForResult(intent, activity.chooseVideoRequestCode)
            Utils.activityChangeAnimationSlide(activity, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
