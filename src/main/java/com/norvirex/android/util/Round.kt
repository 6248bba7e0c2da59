package com.norvirex.android.util

import java.math.BigDecimal
import java.math.RoundingMode

/** The value rounded half up to the given number of decimal places. */
fun round(value: Double, places: Int): Double = BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toDouble()
