package com.norvirex.android.util

import android.app.Activity
import android.content.Context
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.OnCallBackResponse

/**
 * Asks the server whether the marketplace is open in the user's country (and, with checkPayment,
 * whether posting there is paid: "is_payment_flag"). Its answer goes to callback.doOnSuccess; where
 * it is closed, the server's message is shown and callback.doOnError hears it.
 */
fun checkMarketCountryEnable(context: Context, callback: OnCallBackResponse, checkPayment: Boolean) {
    val dialog = Utils.showProgress(context, true)
    ApiCallManager.enqueue("checkMarketCountryEnable", NorviRex.apiClient.checkMarketCountryEnable(Utils.udid(context),
        NorviRex.getApp().accessToken, NorviRex.getApp().database.currentUserCountryId, if (checkPayment) 1 else 0),
        object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    showBottomErrorBar(context, err.message)
                    callback.doOnError(err)
                    return
                }
                callback.doOnSuccess(response)
            }
        })
}

fun Activity.checkMarketCountryEnable(callback: OnCallBackResponse, checkPayment: Boolean) =
    checkMarketCountryEnable(this, callback, checkPayment)

/**
 * Asks the server whether the seller must pay to post (again) the given post: its answer
 * ("is_payment_flag", "plan_id") goes to callback.doOnSuccess; an error is shown and handed to
 * callback.doOnError. A missing seller or post id is sent as -1.
 */
fun checkSellerPayment(context: Context, sellerId: Int?, marketPlaceId: Int?, callback: OnCallBackResponse) {
    val dialog = Utils.showProgress(context, true)
    ApiCallManager.enqueue("checkSellerPayment", NorviRex.apiClient.checkSellerPayment(Utils.udid(context),
        NorviRex.getApp().accessToken, sellerId ?: -1, marketPlaceId ?: -1),
        object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    showBottomErrorBar(context, err.message)
                    callback.doOnError(err)
                    return
                }
                callback.doOnSuccess(response)
            }
        })
}

fun Activity.checkSellerPayment(sellerId: Int?, marketPlaceId: Int?, callback: OnCallBackResponse) =
    checkSellerPayment(this, sellerId, marketPlaceId, callback)
