package com.norvirex.norvirex

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Every text that the activity's window shows (bars and dialogs on top included). */
fun Activity.shownTexts(): List<String> = texts(window.decorView)

fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
