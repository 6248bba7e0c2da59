/*
 * Callback for an impression request that logs an error under the getSponsorsList label and
 * ignores a successful response.
 */
package com.norvirex.norvirex

import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class VisitImpressionApiCallback : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

        if (err != null) {
            Logger.d("getSponsorsList err $err")
            return
        }

    }
}
