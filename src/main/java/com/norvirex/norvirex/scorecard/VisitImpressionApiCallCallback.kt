/*
 * Receives the reply to a visit impression call; a success is ignored and an error is only logged.
 */
package com.norvirex.norvirex.scorecard

import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class VisitImpressionApiCallCallback : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, resp: BaseResponse?) {
        if (err != null) {
            Logger.d("getSponsorsList err $err")
        }
    }
}
