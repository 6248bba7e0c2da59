/*
 * Handles a photo-delete API reply for the sponsor activity: an error is logged and shown on that
 * activity, and in every case its shared progress dialog is hidden.
 */
package com.norvirex.norvirex.tournament

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class DeletePhotoCallback : CallbackAdapter() {
    /**
     * Must be assigned before the reply arrives, because lateinit access otherwise throws.
     */
    lateinit var activity: AddTournamentSponsorActivityKt

    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        if (error != null) {
            Logger.d("err $error")
            activity.showBottomErrorBar(error.message)
            Utils.hideProgress(activity.dialog)
            return
        }
        Utils.hideProgress(activity.dialog)
    }
}
