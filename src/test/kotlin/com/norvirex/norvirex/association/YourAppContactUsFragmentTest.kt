/*
 * Checks the contact list built from contact_us_data in the app config when the container opens
 * with CONTACT_US. The first entry fills every field; the second leaves role, email and WhatsApp
 * number empty. The second row must therefore hide its designation, mail and WhatsApp views.
 * Tapping the first row's icons checks the dial, mail and WhatsApp intents built from its fields.
 */
package com.norvirex.norvirex.association

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.CommonFragmentContainerActivityKt.ContentType
import com.norvirex.norvirex.model.YourAppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class YourAppContactUsFragmentTest : AppTest() {

    @Test
    fun eachContactOffersCallMailAndWhatsAppAsFilledIn() {
        NorviRex.getApp().yourAppConfig = Gson().fromJson("""{"contact_us_data":[
            {"name":"A. Kumar","role":"Secretary","email":"sec@club.example","country_code":"+91","mobile":"9800000001","whatsapp_mobile":"9800000009"},
            {"name":"B. Rao","role":"","email":"","country_code":"+91","mobile":"9800000002","whatsapp_mobile":""}]}""",
            YourAppConfig::class.java)
        val activity = open(CommonFragmentContainerActivityKt::class.java, Intent().putExtra("Content Type", ContentType.CONTACT_US))
        // Idling lets the RecyclerView bind both view holders before they are looked up by
        // position; otherwise findViewHolderForAdapterPosition would return null.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView

        assertEquals("Contact us", activity.title.toString())
        assertEquals("Secretary", first.findViewById<TextView>(R.id.tvDesignation).text.toString())
        assertEquals("B. Rao", second.findViewById<TextView>(R.id.tvPersonName).text.toString())
        // An empty role, email or whatsapp_mobile hides its view entirely rather than showing a
        // blank one.
        for (id in listOf(R.id.tvDesignation, R.id.ivMail, R.id.ivWhatsApp)) {
            assertEquals(View.GONE, second.findViewById<View>(id).visibility)
        }

        first.findViewById<View>(R.id.ivCall).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial number is country_code followed by mobile, so +91 and 9800000001 give
        // tel:+919800000001.
        assertEquals(Uri.parse("tel:+919800000001"), dial.data)

        first.findViewById<View>(R.id.ivMail).performClick()
        // The mail intent is wrapped inside the started intent under EXTRA_INTENT, as a chooser
        // wraps its target, so it is unwrapped before the address is checked.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("sec@club.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        first.findViewById<View>(R.id.ivWhatsApp).performClick()
        val whatsApp = shadowOf(activity).nextStartedActivity
        assertEquals("com.whatsapp", whatsApp.`package`)
        assertEquals("919800000009@s.whatsapp.net", whatsApp.getStringExtra("jid"))
    }
}
