package com.norvirex.norvirex.user

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.norvirex.android.barcodescanner.BarcodeScanningProcessor
import com.norvirex.android.barcodescanner.CameraSource

/** The camera's view of the scanner: while it shows, each frame of the camera goes to a processor that reports to the screen. */
class BarcodeScannerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { setBackgroundColor(Color.BLACK) }

    override fun onResume() {
        super.onResume()
        CameraSource.start(BarcodeScanningProcessor(requireActivity()))
    }

    override fun onPause() {
        CameraSource.stop()
        super.onPause()
    }
}
