/*
 * Opens WebViewHtmlActivity with a title and an HTML string. It checks that the action bar shows
 * the title and that the AdvancedWebView was loaded with that HTML, base64-encoded.
 */
package com.norvirex.norvirex

import android.content.Intent
import android.util.Base64
import com.norvirex.android.view.AdvancedWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebViewHtmlActivityTest : AppTest() {

    @Test
    fun showsTheGivenHtmlUnderTheGivenTitle() {
        val html = "<h1>Rules</h1><p>100% fair #play</p>"
        val activity = open(WebViewHtmlActivity::class.java,
            Intent().putExtra("activity_title", "Rules").putExtra("extra_html", html))

        assertEquals("Rules", activity.supportActionBar!!.title.toString())
        val loaded = shadowOf(activity.findViewById<AdvancedWebView>(R.id.webView)).lastLoadData
        assertEquals("base64", loaded.encoding)
        // Decoding the loaded data must give back the exact input, including its percent and hash
        // characters.
        assertEquals(html, String(Base64.decode(loaded.data, Base64.DEFAULT), Charsets.UTF_8))
    }
}
