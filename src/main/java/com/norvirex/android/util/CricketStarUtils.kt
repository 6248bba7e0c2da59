package com.norvirex.android.util

import java.io.File
import java.util.Calendar

/** Full years from the date of birth to today. */
fun getAge(dob: Calendar): Int {
    val today = Calendar.getInstance()
    var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
        (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
            today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) age--
    return age
}

/** The file's size in MB. */
fun File.getSizeInMb(): Double = length() / (1024.0 * 1024.0)

@JvmName("sizeInMbOf")
fun getSizeInMb(file: File): Double = file.getSizeInMb()
