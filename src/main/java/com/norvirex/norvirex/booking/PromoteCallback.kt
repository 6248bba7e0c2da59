/*
 * Only logs the answer: the error when there is one, or else the response body. It changes no
 * state.
 */
package com.norvirex.norvirex.booking

import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

/** Logs the answer to a service's promotion to the marketplace. */
class PromoteCallback : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, responseBody: BaseResponse?) {

        // The run branch is reached only when err is null, because let returns Unit here.
        err?.let {
            Logger.d("promoteContentToMarket err $it")
        } ?: kotlin.run {
            Logger.d("promoteContentToMarket response $responseBody")
        }
    }
}
