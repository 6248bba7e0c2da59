package com.norvirex.norvirex.marketplace

/** Hears the outcome of a marketplace check: the server's answer, or its error. */
interface OnCallBackResponse {
    fun doOnSuccess(response: Any?)

    fun doOnError(err: Any?)
}
