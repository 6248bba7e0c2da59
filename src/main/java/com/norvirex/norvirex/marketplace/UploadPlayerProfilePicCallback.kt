/*
 * Handles the server's answer to the seller's photo upload. The progress dialog is hidden before
 * anything else, on error and success alike. An error shows a bottom bar, and a success stores the
 * response JSON's "url" as the profile's photo.
 */
package com.norvirex.norvirex.marketplace

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse

/** The answer to the seller's photo upload: the profile keeps the uploaded photo's name ("url"). */
class UploadPlayerProfilePicCallback(val dialog: Dialog, private val activity: SellerProfileActivityKt) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            showBottomErrorBar(activity, err.message)
            return
        }
        // Nothing is stored when profileModel is null, and a null response or JSON object sets
        // profilePhoto to null.
        activity.profileModel?.profilePhoto = response?.jsonObject?.optString("url")
    }
}
