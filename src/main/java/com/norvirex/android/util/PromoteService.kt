package com.norvirex.android.util

import android.app.Activity
import com.google.gson.JsonObject
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse

/**
 * Promotes the owner's service (a ground, shop, academy …, by its type and id) to the
 * marketplace: the server's answer shows as a bar, then goes to callback.
 */
fun promoteServiceToMarket(activity: Activity, serviceId: Int?, serviceType: String, callback: CallbackAdapter) {
    val request = JsonObject()
    request.addProperty("content_id", serviceId)
    request.addProperty("content_type", serviceType)
    ApiCallManager.enqueue("promoteContentToMarket",
        NorviRex.apiClient.promoteContentToMarket(Utils.udid(activity), NorviRex.getApp().accessToken, request),
        object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    activity.showBottomErrorBar(err.message)
                } else {
                    activity.showBottomSuccessBar(activity.getString(R.string.msg_service_promoted))
                }
                callback.onApiResponse(err, response)
            }
        })
}

/** The same, with a plain function called once the server has answered. */
fun promoteServiceToMarket(activity: Activity, serviceId: Int?, serviceType: String, onDone: () -> Unit) =
    promoteServiceToMarket(activity, serviceId, serviceType, object : CallbackAdapter() {
        override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) = onDone()
    })

/** The same, promoting from the screen itself. */
@JvmName("promoteServiceToMarketFromScreen")
fun Activity.promoteServiceToMarket(serviceId: Int?, serviceType: String, callback: CallbackAdapter) =
    promoteServiceToMarket(this, serviceId, serviceType, callback)
