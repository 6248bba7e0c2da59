package com.norvirex.norvirex.model

/** A part of a text that is shown in its own colour and relative size. */
class SpannableTextKt(val text: String, val color: Int, val size: Float)
