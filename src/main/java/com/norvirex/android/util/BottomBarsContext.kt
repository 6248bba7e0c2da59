package com.norvirex.android.util

import android.app.Activity

// The bars in the form that callers write with the screen as first argument:
// showBottomSuccessBar(this, title, message).

fun showBottomSuccessBar(activity: Activity, message: String?) = CommonUtilsKt.showBottomSuccessBar(activity, message)

fun showBottomSuccessBar(activity: Activity, title: String?, message: String?) = CommonUtilsKt.showBottomSuccessBar(activity, title, message)
