/*
 * Logs that the user called a service provider and dials only after that. logAndDial shows a
 * progress dialog, fills the callback's fields and enqueues the log request, and onApiResponse
 * hides the dialog and makes the originating screen dial. The fields are lateinit, so they must be
 * set before the response arrives, as logAndDial does.
 */
package com.norvirex.norvirex.booking

import android.app.Dialog

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ServicesContactLogRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class ServicesContactLogCallback : CallbackAdapter() {
    lateinit var dialog: Dialog
    lateinit var mobile: String
    /** The live stream provider's or the other service provider's detail screen, which dials. */
    lateinit var activity: BaseActivity

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        // Dialing goes ahead whether or not the log failed; an error is only logged.
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("servicesContactLog err $err")
        }
        // A screen of any other type gets no dial.
        when (val screen = activity) {
            is LiveStreamProviderDetailsActivityKt -> screen.callMobile(mobile)
            is OtherServiceProviderDetailsActivityKt -> screen.dialPhone(mobile)
        }
    }

    companion object {
        /** Logs the user's call to the screen's provider (its id, type and name), then dials mobile from the screen. */
        fun logAndDial(screen: BaseActivity, serviceId: Int?, typeId: String?, mobile: String, name: String?) {
            val callback = ServicesContactLogCallback()
            callback.dialog = Utils.showProgress(screen, true)
            callback.mobile = mobile
            callback.activity = screen
            ApiCallManager.enqueue("get_book_service", NorviRex.apiClient.servicesContactLog(Utils.udid(screen),
                NorviRex.getApp().accessToken, ServicesContactLogRequest(serviceId?.toString(), typeId, mobile, name)), callback)
        }
    }
}
