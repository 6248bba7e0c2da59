package com.norvirex.norvirex

import android.graphics.Bitmap
import java.io.File

/**
 * Share sheet for an image that a screen drew (or none): the image is saved to a file and shared
 * by the screenshot share sheet, with the text that the arguments give.
 */
object ShareBottomSheetFragment {
    @JvmStatic
    fun newInstance(bitmap: Bitmap?): ScreenCaptureShareFragment {
        val file = File.createTempFile("share", ".png")
        bitmap?.let { file.outputStream().use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) } }
        return ScreenCaptureShareFragment.newInstance(file.path)
    }
}
