/*
 * Each function forwards its activity and texts unchanged to CommonUtilsKt, so the Activity
 * extensions and the Context forms reach the same bars. The forms without a title pass none, so
 * only the message is shown.
 */
package com.norvirex.android.util

import android.app.Activity

fun Activity.showBottomErrorBar(message: String?) = CommonUtilsKt.showBottomErrorBar(this, message)

fun Activity.showBottomErrorBar(title: String?, message: String?) = CommonUtilsKt.showBottomErrorBar(this, title, message)

fun Activity.showBottomWarningBar(message: String?) = CommonUtilsKt.showBottomWarningBar(this, message)

fun Activity.showBottomWarningBar(title: String?, message: String?) = CommonUtilsKt.showBottomWarningBar(this, title, message)

fun Activity.showBottomSuccessBar(message: String?) = CommonUtilsKt.showBottomSuccessBar(this, message)

fun Activity.showBottomSuccessBar(title: String?, message: String?) = CommonUtilsKt.showBottomSuccessBar(this, title, message)

/**
 * A context that is not an Activity becomes null, and CommonUtilsKt then shows nothing.
 */
fun showBottomErrorBar(context: android.content.Context?, message: String?) = CommonUtilsKt.showBottomErrorBar(context as? Activity, message)

fun showBottomWarningBar(context: android.content.Context?, message: String?) = CommonUtilsKt.showBottomWarningBar(context as? Activity, message)

fun showBottomSuccessBar(context: android.content.Context?, message: String?) = CommonUtilsKt.showBottomSuccessBar(context as? Activity, message)

fun showBottomSuccessBar(context: android.content.Context?, title: String?, message: String?) = CommonUtilsKt.showBottomSuccessBar(context as? Activity, title, message)

fun showBottomErrorBar(context: android.content.Context?, title: String?, message: String?) = CommonUtilsKt.showBottomErrorBar(context as? Activity, title, message)

// Used by the tournament schedule
/** The error with one action (e.g. OK). */
fun Activity.showBottomErrorBar(message: String?, actionText: String?, action: android.view.View.OnClickListener) {
    // showBottomBar returns null when the activity is null or finishing, and ?. then skips
    // setAction; the empty title leaves just the message in the bar.
    CommonUtilsKt.showBottomBar(this, CommonUtilsKt.ERROR, "", message)?.setAction(actionText, action)
}

// Used by the tournament rounds
fun showBottomWarningBar(context: android.content.Context?, title: String?, message: String?) = CommonUtilsKt.showBottomWarningBar(context as? Activity, title, message)
