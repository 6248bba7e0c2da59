/*
 * Shows an optional bitmap in a bottom sheet and shares it through the system chooser. With a
 * bitmap, it writes the bitmap to a PNG in the cache directory and sends a content URI with the
 * type from the arguments; without one, it sends text/plain only. newInstance sets the bitmap
 * field; onSaveInstanceState writes the bitmap to a fixed cache file and onCreate decodes it back
 * when the saved flag is set. After starting the chooser, it logs a share event and dismisses
 * itself.
 */
package com.norvirex.norvirex

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/**
 * Share sheet for an image made by a screen (or none, to share text only): shows it and shares it
 * with the text, type and title that its arguments give.
 */
class ShareBottomSheetFragment : BottomSheetDialogFragment() {
    /** The image to share: kept apart from the arguments, which the caller sets whole. */
    var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check keeps a bitmap that is already set. The flag is true only after a bitmap
        // was written, so a sheet with no bitmap never reads an old file.
        if (bitmap == null && savedInstanceState?.getBoolean("saved_bitmap") == true) {
            bitmap = BitmapFactory.decodeFile(savedBitmapFile().path)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no bitmap, nothing is written and no flag is set.
        val image = bitmap ?: return
        savedBitmapFile().outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        outState.putBoolean("saved_bitmap", true)
    }

    private fun savedBitmapFile(): File = File(requireContext().cacheDir, "share_sheet_state.png")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_screen_capture_share, container, false)
        val image = view.findViewById<ImageView>(R.id.imgScreenCapture)
        if (bitmap == null) image.visibility = View.GONE else image.setImageBitmap(bitmap)
        view.findViewById<Button>(R.id.btnShare).setOnClickListener { share() }
        return view
    }

    private fun share() {
        // Unlike the screenshot sheet, missing arguments fall back to an empty bundle, so the text
        // and title are then null instead of causing a throw.
        val args = arguments ?: Bundle()
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, args.getString("extra_share_text"))
        val image = bitmap
        if (image == null) {
            intent.type = "text/plain"
        } else {
            // Each share overwrites the same share.png, which is separate from the file used for
            // saved state.
            val file = File(requireContext().cacheDir, "share.png")
            file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            intent.setType(args.getString("extra_share_type", "image/*"))
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, args.getString("dialog_title")))
        FirebaseHelper.getInstance(context).logEvent("share", "content_type",
            args.getString("extra_share_content_type", ""), "item_name", args.getString("extra_share_content_name", ""))
        dismissAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(bitmap: Bitmap?): ShareBottomSheetFragment = ShareBottomSheetFragment().also { it.bitmap = bitmap }
    }
}
