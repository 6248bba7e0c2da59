// Stand-in for the app's analytics helper (Firebase Analytics can't be had here): it only logs
// each event and user property.
package com.norvirex.norvirex

import android.content.Context
import android.util.Log

class FirebaseHelper private constructor() {

    fun logEvent(name: String, vararg params: String?) {
        Log.i(TAG, "event $name ${params.toList()}")
    }

    @JvmName("logEventArray")
    fun logEvent(name: String, params: Array<out String?>) = logEvent(name, *params)

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "user property $name=$value")
    }

    companion object {
        private const val TAG = "FirebaseHelper"
        private val instance = FirebaseHelper()

        @JvmStatic
        fun getInstance(context: Context?): FirebaseHelper = instance
    }
}
