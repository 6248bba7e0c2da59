package com.norvirex.android.util

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

/** Shows [message] in an error bar at the bottom of the screen. */
fun Activity.showBottomErrorBar(message: String?) {
    Snackbar.make(findViewById(android.R.id.content), message ?: "", Snackbar.LENGTH_LONG).show()
}
