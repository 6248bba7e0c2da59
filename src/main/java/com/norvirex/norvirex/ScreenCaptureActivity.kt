/*
 * Base activity that watches for screenshots and, when one is reported with a non-empty path, adds
 * a share dialog fragment for that image and logs an analytics event. The detection delegate is
 * created in onCreate, started in onStart and stopped in onStop, so detection runs only while the
 * activity is started. Subclasses that override these methods must call super to keep that
 * pairing.
 */
package com.norvirex.norvirex

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvirex.android.util.Utils
import com.norvirex.screenshotdetaction.ScreenshotDetectionDelegate

open class ScreenCaptureActivity : AppCompatActivity(), ScreenshotDetectionDelegate.ScreenshotDetectionListener {
    @JvmField
    var screenshotDelegate: ScreenshotDetectionDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        screenshotDelegate = ScreenshotDetectionDelegate(this, this)
    }

    override fun onScreenCaptured(path: String) {
        if (!Utils.isEmptyString(path)) {
            val frag = ScreenCaptureShareFragment.newInstance(path)
            val args = Bundle()
            args.putString("extra_share_type", "image/*")
            args.putString("dialog_title", "Share via")
            args.putString("extra_share_text", getString(R.string.screen_capture_share_ling))
            args.putBoolean("extra_is_share", true)
            args.putString("extra_share_content_type", "Story Screen Capture")
            args.putString("extra_share_content_name", "")
            frag.arguments = args

            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(frag, frag.tag)
            // commitAllowingStateLoss lets the fragment be added even if the capture arrives after
            // state was saved, at the cost of the dialog possibly not being restored.
            transaction.commitAllowingStateLoss()

            // Logging failures are caught and printed, so the share dialog already added is not
            // affected.
            try{
                FirebaseHelper.getInstance(this).logEvent("capture_screenshot",
                        arrayOf("item_name", "Story Screen Capture",
                                "share_class_name", javaClass.simpleName))
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }
    }

    override fun onScreenCapturedWithDeniedPermission() {
        // no action when the capture permission was denied
    }

    override fun onStart() {
        super.onStart()
        // The delegate is null only before onCreate has run, so this guard skips detection in that
        // case.
        if (screenshotDelegate != null) {
            screenshotDelegate!!.startScreenshotDetection()
        }
    }

    override fun onStop() {
        super.onStop()
        if (screenshotDelegate != null) {
            screenshotDelegate!!.stopScreenshotDetection()
        }
    }
}
