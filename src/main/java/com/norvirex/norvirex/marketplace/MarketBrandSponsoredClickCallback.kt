/*
 * Handles the reply to a sponsored-content click by logging it and nothing else. An error is
 * logged as text, and a success body is pretty-printed as JSON.
 */
package com.norvirex.norvirex.marketplace

import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import org.json.JSONException

class MarketBrandSponsoredClickCallback : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            Logger.d("err $err")
        } else {
            try {
                // With a null body the safe call yields null, and toString turns that into the
                // text "null".
                Logger.json(response?.jsonObject.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
