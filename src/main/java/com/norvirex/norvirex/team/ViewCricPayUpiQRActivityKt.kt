package com.norvirex.norvirex.team

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.ClipboardManager
import android.view.View

import androidx.core.content.ContextCompat

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.android.view.PullDownLayout
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.model.ExpenseModel
import com.google.zxing.EncodeHintType

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_cric_pay_upi_qr.*

import net.glxn.qrgen.android.QRCode

class ViewCricPayUpiQRActivityKt : BaseActivity() {

    /**
     * Chooses what saveQrToStorage does: true (set by download) writes a file, false (set by
     * share) opens the share sheet. It is read later, possibly after the permission round trip, so
     * it must be set before checkStoragePermission runs.
     */
    var isSave = false
    private var expenseData: ExpenseModel? = null
    /**
     * Remembers whether the share button was shown at start, so toggleControls can bring it back
     * only in that case.
     */
    private var isShareAllowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requests portrait on every API level except 26 (Build.VERSION_CODES.O), where the
        // orientation is left unspecified. Any exception is only printed.
        lockOrientation()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cric_pay_upi_qr)

        // Fills the views and sets isShareAllowed, which toggleControls relies on once the buttons
        // are wired up.
        populateDetails()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        ivFullScreenClose.setOnClickListener { handleCloseClick(this, it) }
        btnShareQr.setOnClickListener { onShareQrClick(this, it) }
        btnDownload.setOnClickListener { onDownloadClick(this, it) }
        tvCopy.setOnClickListener { onCopyClick(this, it) }
        // Completing a pull-down closes the screen, the same as the close button. The other pull
        // callbacks do nothing.
        haulerView.setCallback(object : PullDownLayout.Callback {
            override fun onPullStart() {
            }

            override fun onPull(progress: Float) {
            }

            override fun onPullCancel() {
            }

            override fun onPullComplete() {
                finish()
            }

        })
    }

    private fun handleCloseClick(activity: ViewCricPayUpiQRActivityKt, view: View) {
        activity.finish()
    }

    private fun onShareQrClick(activity: ViewCricPayUpiQRActivityKt, view: View) {
        activity.isSave = false
        // The controls stay hidden until saveQrToStorage finishes, buildQrImage fails, the
        // permission is refused, or the dialog's cancel button is pressed.
        activity.toggleControls(false)
        checkStoragePermission()
    }

    private fun onDownloadClick(activity: ViewCricPayUpiQRActivityKt, view: View) {
        activity.isSave = true
        toggleControls(false)
        checkStoragePermission()
    }

    /**
     * Copies text to the clipboard. Below API 11 it uses the old text clipboard with tvCopy's
     * text. Otherwise it copies tvUPI's text as a plain-text clip labelled "Copied" and shows a
     * success bar. Any exception is swallowed, so a failed copy shows nothing.
     */
    private fun onCopyClick(activity: ViewCricPayUpiQRActivityKt, view: View) {
        try {
            if (Build.VERSION.SDK_INT < 11) {
                val clipboard =
                    getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = this.tvCopy.text.toString()
            } else {
                val clipboard =
                    getSystemService(Activity.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = ClipData.newPlainText("Copied", this.tvUPI.text.toString())
                clipboard.setPrimaryClip(clip)
                activity.showBottomSuccessBar("", "Copied")
            }
        } catch (ex: Exception) {
        }
    }

    private fun populateDetails() {
        if (intent.hasExtra("expenseData"))
            // When the extra is absent, expenseData stays null and every field read below through
            // it yields null.
            expenseData = intent.extras!!.get("expenseData") as ExpenseModel?

        tvName.text = expenseData?.paidByUsers
        tvUPI.text = expenseData?.payerUpiId

        // The QR encodes the string form of buildUpiUri(), with both sides sized by
        // Utils.convertDp2Pixels(this, 350). The ZXing MARGIN hint of 0 drops the blank border
        // around the code.
        val qrImage = QRCode.from(buildUpiUri().toString()).withSize(
            Utils.convertDp2Pixels(this, 350),
            Utils.convertDp2Pixels(this, 350)
        ).withHint(
            EncodeHintType.MARGIN, 0
        ).bitmap()

        qrImage?.let {
            ivQrCode.setImageBitmap(qrImage)
        }

        // Sharing is offered only to the payer while the expense is not settled
        btnShareQr.visibility =
            if (NorviRex.getApp().currentUser?.userId!! == (expenseData?.paidByUsersIds) && expenseData?.isSettleUp() == 0) {
                View.VISIBLE
            } else
                View.GONE
        // Captured from the visibility just set, so the payer-and-unsettled rule above decides the
        // share button for the rest of the screen's life.
        isShareAllowed = btnShareQr.visibility == View.VISIBLE
    }

    private fun buildUpiUri(): Uri {
        return Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", expenseData?.payerUpiId)
            .appendQueryParameter("pn", expenseData?.paidByUsers)
            .appendQueryParameter("tn", expenseData?.expenseTitle)
            .appendQueryParameter("am", "${expenseData?.amountPayable}")
            .build()
    }

    private fun lockOrientation() {
        try {
            requestedOrientation =
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * With show true, every control returns except the share button, which also needs
     * isShareAllowed. With show false, all four are hidden.
     */
    private fun toggleControls(show: Boolean) {
        ivFullScreenClose.visibility = if (show) View.VISIBLE else View.GONE
        btnShareQr.visibility = if (show && isShareAllowed) View.VISIBLE else View.GONE
        btnDownload.visibility = if (show) View.VISIBLE else View.GONE
        tvCopy.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Runtime permissions only exist from API 23, so older devices save straight away. Otherwise
     * WRITE_EXTERNAL_STORAGE is checked. If it is missing, Utils.showNewPermission shows a dialog
     * whose button clicks are routed to onPermissionButtonClick.
     */
    private fun checkStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            saveQrToStorage()
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveQrToStorage()
            } else {
                val permissionCallback = View.OnClickListener { view ->
                    onPermissionButtonClick(
                        this@ViewCricPayUpiQRActivityKt,
                        view
                    )
                }
                Utils.showNewPermission(
                    this,
                    R.drawable.files_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.file_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now),
                    permissionCallback,
                    false
                )
            }
        }
    }

    /**
     * btnAction asks the system for the permission with request code 102, which
     * onRequestPermissionsResult matches. btnCancel only restores the controls, so nothing is
     * saved or shared.
     */
    private fun onPermissionButtonClick(activity: ViewCricPayUpiQRActivityKt, view: View) {
        when (view.id) {
            com.norvirex.stpl.R.id.btnAction -> requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                102
            )
            com.norvirex.stpl.R.id.btnCancel -> {
                toggleControls(true)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is checked again instead of reading grantResults. If it is still denied,
        // the controls come back and an error bar is shown.
        if (requestCode == 102) {
            // Received permission result for external storage permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                saveQrToStorage()
            } else {
                toggleControls(true)
                showBottomErrorBar(this, getString(R.string.permission_not_granted))
            }
        }
    }

    private fun saveQrToStorage() {
        try {
            if (isSave) {
                val folder =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        File(
                            "${getExternalFilesDir(
                                Environment.DIRECTORY_PICTURES
                            )}${File.separator}${"${packageName}${File.separator}qr-code"}${File.separator}"
                        )
                    } else {
                        File(
                            "${Environment.getExternalStorageDirectory()}${File.separator}${"${packageName}${File.separator}qr-code"}${File.separator}"
                        )
                    }
                // The result of mkdirs is not checked. If the folder cannot be made,
                // FileOutputStream throws and the catch below shows the error bar.
                folder.mkdirs()

                // A name like "Team Fund" becomes "qr-code-team-fund-<millis>.png". The
                // millisecond timestamp keeps names distinct between saves.
                val name =
                    this.tvName.text.toString().replace(" ", "-", false).toLowerCase()
                val fileName = "qr-code-${name}-${System.currentTimeMillis()}.png"
                val file = File(folder, fileName)
                if (file.exists()) {
                    file.delete()
                }

                val outputStream = FileOutputStream(file)
                // On a null image the method returns before the success bar. buildQrImage has
                // already restored the controls in that case.
                val screenShot = buildQrImage() ?: return
                screenShot.compress(Bitmap.CompressFormat.PNG, 60, outputStream)
                outputStream.flush()
                outputStream.close()

                // The file is made readable by all users before Utils.scanMountedMedia is called
                // with it.
                file.setReadable(true, false)
                Utils.scanMountedMedia(this@ViewCricPayUpiQRActivityKt, file)
                showBottomSuccessBar("", getString(R.string.qr_code_saved_successfully))
            } else {

                val shareDialog =
                    ShareBottomSheetFragment.newInstance(buildQrImage())
                val bundle = Bundle()
                bundle.putString("extra_share_type", "image/*")
                bundle.putString("dialog_title", "Share via")
                bundle.putBoolean("extra_is_share", true)
                bundle.putString("extra_share_content_type", "CRIC_PAY_QR")
                bundle.putString("extra_share_content_name", "")
                shareDialog.arguments = bundle
                shareDialog.show(supportFragmentManager, shareDialog.tag)
            }

            // Reached after both the save path and the share path, so the controls return once the
            // work is handed off.
            toggleControls(true)

        } catch (e: Exception) {
            e.printStackTrace()
            toggleControls(true)
            showBottomErrorBar(this, "Something went wrong, please try again")
        }
    }

    /**
     * Stacks the logo, a snapshot of lnrScanView and an 80 px caption strip on white. The height
     * is view height + logo height + 80. Example: a 700×900 view and a 120 px logo give a 700×1100
     * bitmap, with the logo at y=10, the view at y=140 (20+120) and the caption at y=1050
     * (30+900+120).
     */
    private fun buildQrImage(): Bitmap? {
        try {
            // The bitmap takes lnrScanView's current laid-out size. A zero width or height makes
            // createBitmap throw, which the catch turns into a null result.
            val bitmap =
                Bitmap.createBitmap(
                    lnrScanView.width,
                    lnrScanView.height,
                    Bitmap.Config.ARGB_8888
                )
            val canvas = Canvas(bitmap)
            val logo: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.norvirex_logo)

            lnrScanView.draw(canvas)

            val captionBitmap =
                Bitmap.createBitmap(canvas.width, 80, Bitmap.Config.ARGB_8888)
            val captionCanvas = Canvas(captionBitmap)
            val mtypeFace = Typeface.createFromAsset(
                assets,
                getString(R.string.font_sourcesans_pro_regular)
            )
            val paint = Paint()
            paint.color = ContextCompat.getColor(this@ViewCricPayUpiQRActivityKt, R.color.black_text)
            paint.textAlign = Paint.Align.CENTER
            paint.typeface = mtypeFace
            paint.textSize = 40f
            // The website text is centred horizontally, with its baseline at y=30 in the strip and
            // a text size of 40 px.
            captionCanvas.drawText(
                getString(R.string.website_link),
                (captionCanvas.width / 2).toFloat(),
                30f,
                paint
            )

            val finalBitmap =
                Bitmap.createBitmap(
                    bitmap.width,
                    bitmap.height + logo.height + captionBitmap.height,
                    Bitmap.Config.ARGB_8888
                )
            val finalCanvas = Canvas(finalBitmap)
            // The white fill gives the gaps between the parts an opaque background, since new
            // ARGB_8888 bitmaps start transparent.
            finalCanvas.drawColor(ContextCompat.getColor(this@ViewCricPayUpiQRActivityKt, R.color.white))
            // The logo is centred: x = width/2 − logo width/2. For example, 700/2 − 200/2 = 250.
            finalCanvas.drawBitmap(logo, (bitmap.width / 2 - logo.width / 2).toFloat(), 10f, null)
            finalCanvas.drawBitmap(bitmap, 0f, 20f + logo.height, null)
            finalCanvas.drawBitmap(captionBitmap, 0f, 30f + bitmap.height + logo.height, null)

            return finalBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            toggleControls(true)
            return null
        }
    }
}
