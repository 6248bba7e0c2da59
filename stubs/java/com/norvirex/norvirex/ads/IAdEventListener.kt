// Stand-in for the app's ad service listener (ads are not rebuilt here): what a banner reports.
package com.norvirex.norvirex.ads

import android.view.View

interface IAdEventListener {
    fun onAdLoaded(adView: View?, feedback: String)

    fun onAdFailed(code: Int, feedback: String)

    fun onWrongAppId(feedback: String)

    fun onNoInternet(feedback: String)
}
