/*
 * Shows a screenshot file in a bottom sheet and, when the share button is tapped, sends it through
 * the system chooser as a content URI, with text, MIME type and chooser title read from the
 * fragment's arguments. It then logs a share event and dismisses itself. newInstance sets the path
 * field, and the path survives recreation through saved state under its own key.
 */
package com.norvirex.norvirex

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/** Share sheet for a screenshot: shows it and shares it, with the text that its arguments give. */
class ScreenCaptureShareFragment : BottomSheetDialogFragment() {
    /** The screenshot's file: kept apart from the arguments, which the caller sets whole. */
    var path: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment starts with an empty path, so the saved path is read back here;
        // with no saved state, the path that newInstance set stays.
        savedInstanceState?.getString("screen_capture_path")?.let { path = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("screen_capture_path", path)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_screen_capture_share, container, false)
        view.findViewById<ImageView>(R.id.imgScreenCapture).setImageURI(android.net.Uri.fromFile(File(path)))
        view.findViewById<Button>(R.id.btnShare).setOnClickListener { share(path) }
        return view
    }

    private fun share(path: String) {
        // requireArguments throws when the caller set none, so sharing needs arguments even though
        // each value read has a default or may be null.
        val args = requireArguments()
        // getUriForFile throws unless a provider with this authority is configured with a path
        // that covers the file.
        val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
            .setType(args.getString("extra_share_type", "image/*"))
            .putExtra(Intent.EXTRA_TEXT, args.getString("extra_share_text"))
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, args.getString("dialog_title")))
        FirebaseHelper.getInstance(context).logEvent("share", "content_type",
            args.getString("extra_share_content_type", ""), "item_name", args.getString("extra_share_content_name", ""))
        dismissAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(path: String): ScreenCaptureShareFragment {
            val fragment = ScreenCaptureShareFragment()
            fragment.path = path
            return fragment
        }
    }
}
