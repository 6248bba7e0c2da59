/*
 * Callback for a sponsored-click request that only logs: an error is logged and ends handling,
 * otherwise the response JSON is logged.
 */
package com.norvirex.norvirex

import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import org.json.JSONException

class SponsoredClickNewsfeedCallback : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

        if (err != null) {
            Logger.d("err $err")
            return
        }

        try {
            // This assumes a response whenever err is null, and the catch below covers only
            // JSONException.
            val json = response!!.jsonObject
            Logger.json(json.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
