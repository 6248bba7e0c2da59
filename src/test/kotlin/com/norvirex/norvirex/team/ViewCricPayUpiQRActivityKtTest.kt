/*
 * Checks the UPI QR screen for one expense share. The test opens it with an expense that names the
 * payer's UPI id and the amount payable. It decodes the QR bitmap with ZXing to compare the
 * payment URI, copies the UPI id to the clipboard, and shares the QR through
 * ShareBottomSheetFragment once the storage permission has been granted.
 */
package com.norvirex.norvirex.team

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.model.ExpenseModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ViewCricPayUpiQRActivityKtTest : AppTest() {

    @Test
    fun theQrCodeAsksForTheShareToThePayersUpiIdAndCanBeCopiedAndShared() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t"}""")
        // amount_payable 150 is the share the QR asks for, not the expense total.
        val expense = Gson().fromJson("""{"expense_id":9,"title":"Ground fee","paid_by_user_id":7,"paid_by_user_name":"Asha",
            "payer_upi_id":"asha@okbank","amount_payable":150}""", ExpenseModel::class.java)
        val activity = open(ViewCricPayUpiQRActivityKt::class.java, Intent().putExtra("expenseData", expense))

        assertEquals("Asha", activity.findViewById<TextView>(R.id.tvName).text.toString())
        val qr = (activity.findViewById<ImageView>(R.id.ivQrCode).drawable as BitmapDrawable).bitmap
        // A UPI pay URI: pa is the payee with @ escaped as %40, pn the payer's name, tn the title
        // with its space as %20, and am the amount as a double.
        assertEquals("upi://pay?pa=asha%40okbank&pn=Asha&tn=Ground%20fee&am=150.0", decode(qr))

        activity.findViewById<View>(R.id.tvCopy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("asha@okbank", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The permission is granted before sharing so the share path goes ahead and opens the
        // sheet.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.btnShareQr).performClick()
        val sheet = eventually { activity.supportFragmentManager.fragments.single() as ShareBottomSheetFragment }
        // The shared image is taller than the bare QR, so the sheet gets more than just the code.
        assertTrue(sheet.bitmap!!.height > qr.height)
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, builds a luminance source, binarizes it and lets
     * QRCodeReader find the code. Decoding throws if no QR code is found.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }
}
