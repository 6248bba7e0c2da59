package com.norvirex.android.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Focuses [view] and opens the soft keyboard for it. */
fun showKeyboard(context: Context, view: View) {
    view.requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
