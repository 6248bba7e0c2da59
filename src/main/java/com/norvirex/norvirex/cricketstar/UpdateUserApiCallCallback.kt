/*
 * Handles the registration response from updateUser. On error it shows the server message and
 * stays on the form. On success it replaces cricketStarPlayerInfoData with the returned record,
 * whose cricketStarId the photo upload then uses. When a cropped photo is pending, it uploads it
 * first and UploadPlayerProfilePicCallback opens the video chooser. Otherwise it opens the chooser
 * directly, with the landing and player data, under chooseVideoRequestCode so that
 * onActivityResult can finish this screen when the chooser returns OK.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.CricketStarPlayerInfoData
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import org.json.JSONException

class UpdateUserApiCallCallback(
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
        val jsonObject = response?.getJsonObject()
        Logger.d("JSON $jsonObject")
        try {
            val gson = Gson()
            activity.cricketStarPlayerInfoData =
                gson.fromJson(jsonObject.toString(), CricketStarPlayerInfoData::class.java)
            // A failed crop leaves profileImagePath empty, so submission goes straight to the
            // chooser.
            if (!TextUtils.isEmpty(activity.profileImagePath)) {
                activity.uploadProfilePhoto()
            } else {
                val intent =
                    Intent(activity, CricketStarChooseVideoActivityKt::class.java)
                intent.putExtra("cricket_star_data", activity.cricketStarLandingPageData)
                intent.putExtra("cricket_star_user_data", activity.cricketStarPlayerInfoData)
                activity.startActivityForResult(intent, activity.chooseVideoRequestCode)
                Utils.activityChangeAnimationSlide(activity, true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
