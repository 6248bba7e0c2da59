/*
 * Shows a landing screen that loads a server-supplied web page and sends the Next button to one of
 * several follow-up screens. onCreate sets up the web view, wires the buttons and then calls
 * fetchScreenData. The parsed response is stored in cricketStarLandingPageData, and onNextClicked
 * and isAgeEligible read it later. Both shouldOverrideUrlLoading overloads keep navigation inside
 * the web view, pass mailto and tel links to other apps, and switch to the no-internet layout when
 * offline. A RESULT_OK from the registration request ends this screen with RESULT_OK as well.
 */
package com.norvirex.norvirex.cricketstar

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.getAge
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.AdvancedWebView
import com.norvirex.android.view.Button
import com.norvirex.android.view.JavaScriptInterface
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.CricketStarLandingPageData
import com.norvirex.norvirex.user.ViewQRActivityKt
import com.google.gson.Gson
import com.orhanobut.logger.Logger

class CricketStarLandingActivityKt : MultiLingualBaseActivity(), AdvancedWebView.Listener {
    /**
     * Stays null until fetchScreenData gets a response. Readers use safe calls, so a missing value
     * falls back to 0 for the progress flag and 18 for minAge.
     */
    var cricketStarLandingPageData: CricketStarLandingPageData? = null
    /**
     * Used by both registration screens started in onNextClicked. onActivityResult matches this
     * code to decide whether to finish this screen.
     */
    private val registrationRequestCode = 1
    /**
     * Written only by the WebResourceRequest overload of shouldOverrideUrlLoading, where it holds
     * the URL being routed.
     */
    private var currentUrl: String? = null
    /**
     * Filled from the launching intent in setupWebView and logged as the "source" of the visit
     * event. It stays empty when the extra is absent.
     */
    var isFromSource: String? = ""

    /**
     * Runs under the tag "getCricStarScreenData", which onDestroy uses to cancel it. It is called
     * from onCreate and again after a language switch, so the page, title and button text reload
     * in the new language.
     */
    private fun fetchScreenData() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getCricStarScreenData", NorviRex.apiClient.getCricStarScreenData(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                Utils.getAppGuideLanguage(this)
            ),
            object : CallbackAdapter() {

                override fun onApiResponse(
                    err: ErrorResponse?,
                    response: BaseResponse?
                ) {
                    // On error the progress dialog is hidden and only the error bar is shown. The
                    // model and the page stay as they were.
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("err $err")
                        showBottomErrorBar(err.message)
                        return
                    }

                    Utils.hideProgress(dialog)
                    val responseObject = response?.jsonObject
                    Logger.d("getCricStarScreenData $responseObject")

                    val gson = Gson()
                    // The JSON object is turned back into a string and parsed into the model,
                    // replacing any earlier data, for example after a language switch.
                    cricketStarLandingPageData = gson.fromJson(
                        responseObject.toString(),
                        CricketStarLandingPageData::class.java
                    )
                    // The page loads only for a non-blank URL, so an empty webPageUrl leaves the
                    // web view on whatever it showed before.
                    if (!cricketStarLandingPageData?.webPageUrl.isNullOrBlank()) loadPage(
                        findViewById(R.id.webView),
                        cricketStarLandingPageData?.webPageUrl
                    )
                    // Assigning title goes through the overridden setTitle below, so the server
                    // title gets the custom typeface.
                    title = cricketStarLandingPageData?.webPageScreenTitle!!
                    findViewById<Button>(R.id.btnNext).text =
                        cricketStarLandingPageData?.buttonText
                    // A server value of 1 clicks Next for the user. onNextClicked then routes at
                    // once, using the data just stored.
                    val isAutomate =
                        cricketStarLandingPageData?.isSkipLandingPage == 1
                    if (isAutomate) {
                        findViewById<Button>(R.id.btnNext).callOnClick()
                    }
                }
            })

    }

    /**
     * Spans the Roboto Slab typeface over the whole title, from 0 to its length, and passes the
     * text on to Utils.findTextViewTitle. Without an action bar it falls back to the platform
     * title.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val mTitle = SpannableString(title)
            mTitle.setSpan(
                TypefaceSpan(
                    this,
                    getString(R.string.font_roboto_slab_regular)
                ),
                0,
                mTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.title = mTitle
            Utils.findTextViewTitle(mTitle.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    /**
     * Closes through Utils.finishActivityBottom instead of the default. onKeyDown still uses the
     * back key for web history first.
     */
    override fun onBackPressed() {
        Utils.finishActivityBottom(this)
    }

    private fun setupWebView() {

        // The extra is read only when present, so isFromSource keeps its empty default otherwise.
        if (intent != null && intent.hasExtra("isFromSource")) {
            isFromSource = intent.extras?.getString("isFromSource", "")
        }

        // The analytics call is wrapped so a logging failure cannot stop the web view setup that
        // follows.
        try {
            FirebaseHelper.getInstance(this)
                .logEvent("ckt_landing_page_visit", "source", isFromSource)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // JavaScript, pop-up windows and DOM storage are enabled before any page loads, since
        // fetchScreenData loads the first page only after this setup.
        findViewById<AdvancedWebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically =
            true
        findViewById<AdvancedWebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<AdvancedWebView>(R.id.webView).settings.domStorageEnabled = true

        findViewById<AdvancedWebView>(R.id.webView).webViewClient = myWebClient()

        findViewById<AdvancedWebView>(R.id.webView).webChromeClient = MyWebChromeClient()

        // Registers this activity as the AdvancedWebView listener, which is how download requests
        // reach onDownloadRequested.
        findViewById<AdvancedWebView>(R.id.webView).setListener(this, this)
    }

    /** Starts the intent of a mail or phone link; a link that no app on the device takes is left. */
    private fun startIfHandled(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Confirms JavaScript alerts and cancels prompts at once after logging them, so page scripts
     * never wait on a dialog. Returning true tells the WebView the dialog was handled here.
     */
    inner class MyWebChromeClient : WebChromeClient() {

        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            Logger.d("WEB VIEW onJsAlert$message")
            result.confirm()
            return true
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            Logger.d("WEB VIEW onCreateWindow")
            // Window creation is only logged and otherwise left to the default behaviour.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        override fun onJsPrompt(
            view: WebView,
            url: String,
            message: String,
            defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            Logger.d("WEB VIEW onJsPrompt$message")
            result.cancel()
            return true
        }
    }

    /**
     * Shows the progress bar while a page loads and hides it when loading finishes or fails on a
     * certificate error.
     */
    inner class myWebClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            Logger.d("URL is finish $url")
            super.onPageFinished(view, url)

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Every certificate error cancels the load instead of going on. The error bar is shown
         * only while the activity is not finishing.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (!isFinishing)
                showBottomErrorBar(getString(R.string.notification_error_ssl_cert_invalid))


        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null) {
                val uri =
                    Uri.parse(url)
                Logger.d("URL is $url")
                // The network check comes before the scheme checks, so even mailto and tel links
                // show the no-internet layout when offline.
                if (Utils.isNetworkAvailable(this@CricketStarLandingActivityKt)) {
                    if (url.startsWith("mailto:")) {
                        val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                        startIfHandled(sendIntent)
                    } else if (url.startsWith("tel:")) {
                        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        startIfHandled(dialIntent)
                    } else if (!uri.toString().contains("medium://")) {
                        loadPage(view, url)
                    }
                } else {
                    showBottomErrorBar(getString(R.string.alert_no_internet_found))
                    findViewById<LinearLayout>(R.id.layNoInternet).visibility = View.VISIBLE
                    findViewById<AdvancedWebView>(R.id.webView).visibility = View.GONE
                }
            }
            return true
        }

        /**
         * Same routing as the String overload, but it reads the URL from the request, stores it in
         * currentUrl and logs a help-line event after starting a tel link.
         */
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?
        ): Boolean {
            val uri = request?.url
            Logger.d("URL is $uri")

            if (Utils.isNetworkAvailable(this@CricketStarLandingActivityKt)) {
                currentUrl = uri.toString()
                if (currentUrl!!.startsWith("mailto:")) {
                    val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(currentUrl))
                    startIfHandled(sendIntent)
                } else if (currentUrl!!.startsWith("tel:")) {
                    val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse(currentUrl))
                    startIfHandled(dialIntent)
                    try {
                        FirebaseHelper.getInstance(this@CricketStarLandingActivityKt)
                            .logEvent("web_view_call_help_line")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (!uri.toString().contains("medium://")) {
                    loadPage(view, uri.toString())
                }
            } else {
                showBottomErrorBar(getString(R.string.alert_no_internet_found))
                findViewById<LinearLayout>(R.id.layNoInternet).visibility = View.VISIBLE
                findViewById<AdvancedWebView>(R.id.webView).visibility = View.GONE
            }
            return true
        }

    }

    /**
     * Hides the no-internet layout and shows the web view before loading, undoing what the offline
     * branches set. Both arguments are asserted non-null.
     */
    private fun loadPage(view: WebView?, url: String?) {
        findViewById<LinearLayout>(R.id.layNoInternet).visibility = View.GONE
        view!!.visibility = View.VISIBLE
        view.loadUrl(url!!)
    }

    /**
     * Acts only on RESULT_OK. The registration code passes OK up to the caller and closes this
     * screen. Any other code is handed to AdvancedWebView for requests it started itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == registrationRequestCode) {
                setResult(RESULT_OK)
                finish()
            } else
                findViewById<AdvancedWebView>(R.id.webView).onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
        }
    }

    /**
     * Order matters: the layout must exist before setupWebView and setClickListeners find their
     * views, and fetchScreenData comes last so its response finds the clients and buttons ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cricket_star_landing)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupWebView()
        setClickListeners()
        fetchScreenData()
    }

    private fun setClickListeners() {
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            onNextClicked(it)
        }
        findViewById<Button>(R.id.btnTryAgain).setOnClickListener {
            onTryAgainClicked(it)
        }

    }

    /**
     * Retries with the URL the web view already holds, or shows the offline layout again when
     * there is still no network.
     */
    private fun onTryAgainClicked(view: View) {
        if (Utils.isNetworkAvailable(this)) {
            loadPage(findViewById(R.id.webView), findViewById<AdvancedWebView>(R.id.webView).url)
        } else {
            showBottomErrorBar(getString(R.string.alert_no_internet_found))
            findViewById<LinearLayout>(R.id.layNoInternet).visibility = View.VISIBLE
            findViewById<AdvancedWebView>(R.id.webView).visibility = View.GONE
        }
    }

    /**
     * Guests only get a warning. Otherwise the registration flag picks the target. A flag of
     * exactly 5 opens the QR screen with no result expected. Any other flag of 2 or more opens the
     * completed screen. A lower flag, including 0 when the data is null, opens player info if the
     * age check passes; otherwise an error shows the minimum age.
     */
    private fun onNextClicked(view: View) {
        if (NorviRex.getApp().isGuestUser) {
            showBottomWarningBar(getString(R.string.please_login_msg))
        } else {
            if ((cricketStarLandingPageData?.registrationProgressFlag ?: 0) == 5) {
                val intent = Intent(this@CricketStarLandingActivityKt, ViewQRActivityKt::class.java)
                intent.putExtra("barcodeScanType", "RR_CRICKET_STAR")
                intent.putExtra(
                    "cricket_star_user_id",
                    cricketStarLandingPageData?.cricketStarId
                )
                intent.putExtra("barcodeScanURL", cricketStarLandingPageData?.qrCodeUrl)
                intent.putExtra("barcodeNote", cricketStarLandingPageData?.qrCodeNote)
                startActivity(intent)
                Utils.activityChangeAnimationBottom(this, true)
            } else {
                // Because 5 is checked first, this branch covers 2, 3, 4 and any value above 5.
                if ((cricketStarLandingPageData?.registrationProgressFlag ?: 0) >= 2) {
                    val intent = Intent(
                        this@CricketStarLandingActivityKt,
                        CricketStarRegistrationCompletedActivityKt::class.java
                    )
                    intent.putExtra("cricket_star_data", cricketStarLandingPageData)
                    startActivityForResult(intent, registrationRequestCode)
                    Utils.activityChangeAnimationSlide(this, true)
                } else if (isAgeEligible()) {
                    val intent = Intent(
                        this@CricketStarLandingActivityKt,
                        CricketStarPlayerInfoActivityKt::class.java
                    )
                    intent.putExtra("cricket_star_data", cricketStarLandingPageData)
                    startActivityForResult(intent, registrationRequestCode)
                    Utils.activityChangeAnimationSlide(this, true)
                    try {
                        FirebaseHelper.getInstance(this).logEvent("entering_trial")
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } else
                    showBottomErrorBar(
                        getString(
                            R.string.cric_star_age_msg,
                            cricketStarLandingPageData?.minAge.toString()
                        )
                    )
            }
        }
    }

    /**
     * A logged-in user with an empty dob is counted as eligible. Otherwise the age must be
     * strictly greater than minAge, or 18 when it is missing. With minAge 16, an age of 16 fails
     * and 17 passes. The dob is parsed and logged before the empty check.
     */
    private fun isAgeEligible(): Boolean {
        val dob = Utils.getDateFromString(NorviRex.getApp().currentUser.dob, "yyyy-MM-dd")
        Logger.d("dateeee --- ${NorviRex.getApp().currentUser.dob}  ${getAge(dob)}")

        if (!NorviRex.getApp().isGuestUser && Utils.isEmptyString(NorviRex.getApp().currentUser.dob)) {
            return true
        }

        return getAge(dob) > (cricketStarLandingPageData?.minAge ?: 18)
    }

    /**
     * Inflates the language menu and forces its item visible. The return value comes from
     * onPrepareOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_hindi, menu)
        menu.findItem(R.id.action_lang).isVisible = true
        return super.onPrepareOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Switches the guide language, relabels the item and refetches, so the web page and
            // labels change language together.
            R.id.action_lang -> {
                Utils.setAppGuideLanguage(this)
                item.setTitle(Utils.getLocaleString(this, R.string.hindi))
                fetchScreenData()
            }

            // Home closes with a slide animation. The call then still falls through to the
            // superclass handler.
            android.R.id.home -> Utils.finishActivitySlide(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The call is cancelled by the same tag fetchScreenData uses, once the screen is gone.
        ApiCallManager.cancelCall("getCricStarScreenData")
        super.onDestroy()
    }

    /**
     * These listener callbacks are left empty because myWebClient already shows and hides the
     * progress bar.
     */
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
    }

    override fun onPageFinished(url: String?) {
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
    }

    /**
     * A blob URL cannot be downloaded directly, so the script string from JavaScriptInterface for
     * that URL is loaded into the page instead. Other URLs go to AdvancedWebView.handleDownload,
     * and the toast shows only when that returns true.
     */
    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {

        if (url!!.startsWith("blob")) {
            findViewById<AdvancedWebView>(R.id.webView).loadUrl(
                JavaScriptInterface.getBase64StringFromBlobUrl(
                    url
                )
            )
        } else {
            if (AdvancedWebView.handleDownload(this, url, suggestedFilename)) {
                Utils.showToast(this, "Download Started", 2, true)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key walks web history first. Only with no history left does it fall through to
        // the default handling and onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<AdvancedWebView>(R.id.webView).canGoBack()) {
            findViewById<AdvancedWebView>(R.id.webView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * External page requests from the listener are ignored.
     */
    override fun onExternalPageRequest(url: String?) {}
}
