package com.norvirex.android.util

import android.content.Context
import com.norvirex.norvirex.NorviRex

/**
 * Whether a Pro feature is offered here: to a signed-in user (a guest can't buy Pro). Whether the
 * user has Pro is checked where the feature is used.
 */
fun checkAllowProFeature(context: Context?): Boolean = !NorviRex.getApp().isGuestUser

/** Whether ad banners may show: not to a Pro user. */
fun checkAllowToDisplayAds(context: Context?): Boolean = NorviRex.getApp().currentUser?.isPro != 1
