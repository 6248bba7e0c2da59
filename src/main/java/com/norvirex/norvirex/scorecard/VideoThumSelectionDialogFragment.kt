package com.norvirex.norvirex.scorecard

import android.graphics.Bitmap
import androidx.fragment.app.DialogFragment

/** Choice of a video's thumbnail; the screens that upload videos hear it through ThumbSelection. */
class VideoThumSelectionDialogFragment : DialogFragment() {
    interface ThumbSelection {
        fun onThumbnailSelection(filePath: String?, thumb: Bitmap?)
    }
}
