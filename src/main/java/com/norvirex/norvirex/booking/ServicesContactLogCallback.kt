package com.norvirex.norvirex.booking

import android.app.Dialog

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

/**
 * All three lateinit fields must be set before the call is enqueued, otherwise onApiResponse
 * throws. The number is dialled even when the log request fails.
 */
class ServicesContactLogCallback : CallbackAdapter() {
    lateinit var dialog: Dialog
    lateinit var mobile: String
    lateinit var activity: LiveStreamProviderDetailsActivityKt

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("servicesContactLog err $err")
        }
        activity.callMobile(mobile)
    }
}
