package com.norvirex.norvirex.marketplace

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The texts that view shows, in layout order (views that are not visible left out). */
fun visibleTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
