/*
 * Activity with screenshot sharing that shows an HTML string and a title, both passed as intent
 * extras, in a web view. onCreate sets the layout before calling loadHtml, because loadHtml looks
 * the web view up by id. The title goes through the overridden setTitle, which applies a typeface
 * span when an action bar exists. Back and the home button both close the screen with the slide
 * transition.
 */
package com.norvirex.norvirex

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Base64
import android.view.MenuItem
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.view.AdvancedWebView

class WebViewHtmlActivity : ScreenCaptureActivity() {

    fun loadHtml() {
        // intent.extras must not be null; missing keys fall back to empty strings.
        val title = intent.extras!!.getString("activity_title", "")
        setTitle(title)
        val html = intent.extras!!.getString("extra_html", "")
        // The UTF-8 bytes are Base64-encoded and loaded with the base64 encoding, so characters in
        // the markup are not read as data-URL syntax.
        val data: ByteArray = html.toByteArray(Charsets.UTF_8)
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)
        findViewById<AdvancedWebView>(R.id.webView).loadData(base64, "text/html; charset=UTF-8", "base64")

    }


    override fun onBackPressed() {
        // The web view is destroyed before the slide finish, and the default back handling is
        // never called.
        findViewById<AdvancedWebView>(R.id.webView).destroy()
        Utils.finishActivitySlide(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        loadHtml()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            Utils.finishActivitySlide(this)
        }
        // super is still called after home, so the default handling runs as well.
        return super.onOptionsItemSelected(item)
    }

    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val span = SpannableString(title)
            // The span covers the whole title, using the typeface named by the
            // font_roboto_slab_regular string resource.
            span.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = span
            Utils.findTextViewTitle(span.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }
}
