package com.norvirex.norvirex.association

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.norvirex.norvirex.R

/** The texts that the activity's window shows (error bars included). */
fun shownTexts(activity: Activity): List<String> {
    fun walk(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { walk(view.getChildAt(it)) }
        else -> emptyList()
    }
    return walk(activity.window.decorView)
}

/** The rows of the list that the container's fragment shows. */
fun listedRows(activity: Activity): List<Any> {
    val list = activity.findViewById<FrameLayout>(R.id.layContainer).getChildAt(0) as ListView
    return (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) }
}
