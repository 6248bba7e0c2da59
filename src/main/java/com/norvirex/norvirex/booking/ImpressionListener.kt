package com.norvirex.norvirex.booking

/** Hears each listing that a list shows (an impression of it). */
interface ImpressionListener {
    fun onItemView(item: Any)
}
