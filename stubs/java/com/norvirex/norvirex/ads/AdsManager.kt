// Stand-in for the app's ad service (AdMob banners are not rebuilt here): it loads no ad, hides
// the banner's place and reports the failure to the listener.
package com.norvirex.norvirex.ads

import android.content.Context
import android.view.View

@Suppress("UNUSED_PARAMETER")
class AdsManager(context: Context, removeAdsView: View?, removeAdsSource: String) {

    fun showBannerAds(context: Context, adView: View?, adHolder: View?, bannerView: View?, adUnitId: String?, listener: IAdEventListener) {
        adView?.visibility = View.GONE
        listener.onAdFailed(0, "Ads are not loaded here")
    }
}
