/*
 * Shows a no-title dialog that loads a terms page in an AdvancedWebView and passes the user's
 * Accept or Cancel choice to a host listener. The host creates it through newInstance and shows it
 * with the overridden show. onCreate finds the listener and restores saved state, and
 * onViewCreated sets up the web view and the buttons. The bottom button bar stays hidden while a
 * page loads and appears one second after loading finishes.
 */
package com.norvirex.norvirex.cricketstar

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.norvirex.android.util.Utils
import com.norvirex.android.view.AdvancedWebView
import com.norvirex.android.view.Button
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.CricketStarLandingPageData
import com.orhanobut.logger.Logger

class CricketStarAcceptTermsFragmentKt : DialogFragment(), AdvancedWebView.Listener {

    /**
     * Set by newInstance as a plain property rather than through arguments, so it is null after
     * the fragment is recreated; only its terms URL is carried over, in the saved state.
     */
    var cricketStarLandingPageData: CricketStarLandingPageData? = null
    var isSubmitForm = false

    private var actionListener: ActionListener? = null

    /**
     * Restored terms URL, used only when cricketStarLandingPageData is null, as after recreation.
     */
    private var termsConditionUrl: String? = null

    companion object {
        fun newInstance(cricketStarLandingPageData: CricketStarLandingPageData?, isSubmitForm: Boolean): CricketStarAcceptTermsFragmentKt {
            return CricketStarAcceptTermsFragmentKt().apply {
                this.cricketStarLandingPageData = cricketStarLandingPageData
                this.isSubmitForm = isSubmitForm
            }
        }
    }


    interface ActionListener {
        fun onAcceptTerms()
        fun onCancelTerms()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)

        savedInstanceState?.let {
            isSubmitForm = it.getBoolean("isSubmitForm", isSubmitForm)
            termsConditionUrl = it.getString("termsConditionUrl")
        }

        // Looks for the listener in the target fragment, then the parent fragment, then the
        // activity; the first non-null one must implement ActionListener, or creation fails with a
        // ClassCastException.
        actionListener = try {
            when {
                targetFragment != null -> targetFragment as ActionListener
                parentFragment != null -> parentFragment as ActionListener
                else -> activity as ActionListener
            }
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling Fragment must implement InsightsFilter")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isSubmitForm", isSubmitForm)
        // Uses the model's URL if there is one and the restored URL otherwise, so the URL survives
        // repeated recreation even though the model does not.
        outState.putString("termsConditionUrl", cricketStarLandingPageData?.termsConditionUrl ?: termsConditionUrl)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent window lets the layout's own background set the dialog's visible shape.
        dialog!!.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        return inflater.inflate(R.layout.dialog_accept_cric_star_terms, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWebView()

        setupButtons()
    }

    private fun setupButtons() {
        // Each button notifies the listener before dismissing, so the host gets the choice before
        // the dialog goes away.
        requireView().findViewById<Button>(R.id.btnAccept).setOnClickListener {
            actionListener?.onAcceptTerms()
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
            actionListener?.onCancelTerms()
            dismiss()
        }
    }

    private fun setupWebView() {
        val webView = requireView().findViewById<AdvancedWebView>(R.id.webView)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.isScrollbarFadingEnabled = true
        webView.isVerticalScrollBarEnabled = false
        // Registers this fragment as the AdvancedWebView.Listener, so its onPageStarted and
        // onPageFinished below drive the progress bar and the bottom bar.
        webView.setListener(activity, this)

        Logger.d("URL  ${cricketStarLandingPageData?.termsConditionUrl}?isFinalSubmission=${if (isSubmitForm) 1 else 0}&language=${Utils.getAppGuideLanguage(activity)}")

        (cricketStarLandingPageData?.termsConditionUrl ?: termsConditionUrl)?.let {
            // With isSubmitForm true and language value L, the loaded address is
            // url?isFinalSubmission=1&language=L; with false it carries 0. When neither URL is
            // present, nothing is loaded.
            webView.loadUrl(
                "${it}?isFinalSubmission=${if (isSubmitForm) 1 else 0}&language=${Utils.getAppGuideLanguage(activity)}"
            )
        }
    }

    /**
     * Web client that toggles the progress bar and shows the bottom layout one second after a
     * load; it reads views through requireView, so the fragment's view must still exist.
     */
    inner class myWebClient : WebViewClient() {
        private fun showBottomLayout() {
            requireView().findViewById<LinearLayout>(R.id.lnrBottom).visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            Handler().postDelayed({
                showBottomLayout()
            }, 1000)
            Logger.d("URL is finish $url")
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        // Every navigation request is consumed, so the WebView never leaves the loaded page
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url
            return true
        }


        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            val uri = Uri.parse(url)
            Logger.d("URL is $url")
            return true
        }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        // Page callbacks can arrive after the dialog is dismissed, and requireView would then
        // throw.
        if (!isAdded) {
            return
        }
        requireView().let {
            it.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Keeps Accept and Cancel out of reach until the page has loaded.
            it.findViewById<LinearLayout>(R.id.lnrBottom).visibility = View.GONE
        }
    }

    override fun onPageFinished(url: String?) {
        Handler().postDelayed({
            showBottomBar()
        }, 1000)
    }

    private fun showBottomBar() {
        // Checked again because the dialog may be dismissed during the one-second delay.
        if (!isAdded) {
            return
        }
        requireView().let {
            it.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            it.findViewById<LinearLayout>(R.id.lnrBottom).visibility = View.VISIBLE
        }
    }

    /**
     * Errors, downloads and external page requests are not handled here.
     */
    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
    }

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
    }

    override fun onExternalPageRequest(url: String?) {
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            // commitAllowingStateLoss lets the dialog be added after the host's state is saved,
            // where commit would throw; any exception is only printed, and the dialog then does
            // not appear.
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
