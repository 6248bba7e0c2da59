/*
 * Sends every page callback through one internal client, which tells the listener first and then
 * forwards the call to the client the screen set last. The constructor installs that internal
 * client once through super.setWebViewClient. The overriding setWebViewClient only changes the
 * forwarding target, so a screen's client cannot take the listener's place. setListener also
 * attaches a download listener that names each file with URLUtil.guessFileName, and handleDownload
 * can then queue the file with the system DownloadManager.
 */
package com.norvirex.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebView: JavaScript and DOM storage on, as its pages need. A Listener hears its pages'
 * start, end and errors and its downloads; the WebViewClient that a screen sets still gets each call.
 */
public class AdvancedWebView extends WebView {

    /** Hears the view's pages and downloads. */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        /**
         * Only errors of main-frame requests reach this method; errors of images, scripts and
         * other subresources go to the screen's client alone.
         */
        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener listener;
    /**
     * Starts as a plain WebViewClient, so forwarding keeps the default behaviour until a screen
     * sets its own client; every callback below calls it without a null check, so setWebViewClient
     * needs a non-null client.
     */
    private WebViewClient client = new WebViewClient();

    public AdvancedWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Calls super to skip the override below; the platform then always holds this internal
        // client, and later screen clients only replace the forwarding target.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) listener.onPageStarted(url, favicon);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onPageFinished(url);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Checks the main frame so that a failed image or script inside an otherwise good
                // page is not reported as a page error.
                if (listener != null && request.isForMainFrame()) {
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
                client.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returns the screen client's decision as is; the plain default client returns
                // false, so the WebView loads the URL itself.
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
                // The handler goes to the screen's client unchanged, so that client alone decides
                // whether the load proceeds or is cancelled.
                client.onReceivedSslError(view, handler, error);
            }
        });
    }

    /** The screen's own client, called after the listener. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
        // The lambda uses the listener parameter rather than the field, so each download goes to
        // the listener given in this call; the file name is guessed from the URL, the
        // Content-Disposition header and the MIME type.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, length) -> listener.onDownloadRequested(url,
                URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, length, contentDisposition, userAgent));
    }

    /** The view opens no file chooser of its own, so no result is its to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Downloads the file to the device's Downloads folder; false when the device can't download. */
    public static boolean handleDownload(Context context, String url, String suggestedFilename) {
        // getSystemService can return null when the service is absent, and the method then reports
        // false instead of throwing.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        DownloadManager.Request request;
        try {
            // DownloadManager.Request accepts only http and https URIs and throws
            // IllegalArgumentException for any other scheme, such as blob: or data:, which the
            // catch turns into false.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            return false;
        }
        manager.enqueue(request
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, suggestedFilename));
        // True means only that the download was queued, not that it finished.
        return true;
    }
}
