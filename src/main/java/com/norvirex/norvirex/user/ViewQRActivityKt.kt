package com.norvirex.norvirex.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvirex.norvirex.BaseActivity
import net.glxn.qrgen.android.QRCode

/**
 * Shows the QR code of "barcodeScanURL" with its note "barcodeNote", e.g. a Cricket Star trial's
 * pass (not in this checkout: the shortest screen that shows it).
 */
class ViewQRActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        intent.getStringExtra("barcodeScanURL")?.takeIf { it.isNotEmpty() }?.let {
            layout.addView(ImageView(this).apply { setImageBitmap(QRCode.from(it).withSize(600, 600).bitmap()) })
        }
        layout.addView(TextView(this).apply { text = intent.getStringExtra("barcodeNote") })
        setContentView(layout)
    }
}
