package com.norvirex.norvirex.insights

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.norvirex.norvirex.model.UpiAppDetails
import com.razorpay.PaymentResultWithDataListener
import com.tenbis.library.listeners.OnCreditCardStateChanged

class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener, OnCreditCardStateChanged {
    var contentView: View? = null
    var planData: PaymentScreenPlanData? = null
    var selectedUpiApp: UpiAppDetails? = null
    var paymentData: PaymentDataModel? = null
    var paymentMethod: String? = null

    // Title of the chosen payment method; cards have none.
    fun getPaymentTitle(): String? {
        var title = ""
        when (paymentMethod) {
            "upi" -> {
                // A null app or one without a package name counts as a manually entered VPA.
                return if (selectedUpiApp?.packageName.isNullOrEmpty()) "Other VPA" else selectedUpiApp?.appName
            }
            "netbanking", "wallet" -> {
                return paymentData?.title
            }
        }
        // Any other method, including null, returns the empty string rather than null.
        return title
    }

    // Draws the logo above the content view and the website link below it.
    fun createShareBitmap(): Bitmap? {
        try {
            // A null or zero-sized content view makes createBitmap throw, which the catch turns
            // into a null result.
            val bitmap = Bitmap.createBitmap(contentView?.width ?: 0, contentView?.height ?: 0, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val logo = BitmapFactory.decodeResource(resources, R.drawable.norvirex_logo)
            contentView?.draw(canvas)

            val linkBitmap = Bitmap.createBitmap(canvas.width, 80, Bitmap.Config.ARGB_8888)
            val canvasLink = Canvas(linkBitmap)
            val paint = getPaint(R.color.black, 40f, getString(R.string.font_sourcesans_pro_regular))
            canvasLink.drawText(getString(R.string.website_link), (canvasLink.width/2).toFloat(), 30f, paint)

            // Height stacks view, logo and the 80px link strip, e.g. 1000 + 200 + 80 = 1280.
            val share = Bitmap.createBitmap(bitmap.width, bitmap.height+logo.height + linkBitmap.height, Bitmap.Config.ARGB_8888)
            val shareCanvas = Canvas(share)


            // New ARGB bitmaps start transparent, so the background fills the margins around the
            // logo.
            shareCanvas.drawColor(ContextCompat.getColor(this, R.color.raw_background))
            shareCanvas.drawBitmap(logo, (bitmap.width/2 - logo.width/2).toFloat(), 10f, null)

            // Offset by the logo's 10px top margin so the view starts just below it.
            shareCanvas.drawBitmap(bitmap, 0f, (logo.height + 10).toFloat(), null)
            shareCanvas.drawBitmap(linkBitmap, 0f, (bitmap.height + logo.height + 25).toFloat(), null)

            return share

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
