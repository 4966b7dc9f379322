/*
 * Decides how a WebView handles each navigation and tracks its first page load. Requests for the
 * account details path open in a Custom Tab. Redirects whose URL contains "/order" stop loading
 * and go to the delegate's iEatTakeover. Mailto, tel and three social hosts are handed to the
 * delegate instead of loading. Each page start schedules timeoutRunnable on a shared main-thread
 * handler. A finished page, or an error on originalUrl, cancels it. isFirstLoadComplete limits the
 * progress bar to the first load.
 */
package com.dalnevia.web

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.browser.customtabs.CustomTabsIntent

import com.dalnevia.fragments.WebFragmentWebClientDelegate
import com.dalnevia.utils.VoxLog

class VoxWebViewClient(
    private val webViewDelegate: WebFragmentWebClientDelegate,
    private var originalUrl: String,
    private val timeoutRunnable: Runnable
) : WebViewClient() {

    companion object {
        private const val URL_MENU = "/order"
        private const val MAILTO = "mailto"
        private const val TEL = "tel"
        private const val TWITTER = "www.twitter.com"
        private const val TWITTER_APP = "com.twitter.android"
        private const val FACEBOOK = "www.facebook.com"
        private const val FACEBOOK_APP = "com.facebook.android"
        private const val INSTAGRAM = "www.instagram.com"
        private const val INSTAGRAM_APP = "com.instagram.android"
        private const val TIMEOUT = 30000 // millis
        /**
         * This handler lives in the companion, so every instance posts to the same main-looper
         * queue. Its callback returns false, so posted runnables still run normally.
         */
        private val handler = Handler(Looper.getMainLooper()) { false }
    }

    /**
     * This flag is set by the first finished page or handled error and is never reset, so later
     * loads never show the progress bar again.
     */
    private var isFirstLoadComplete = false

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        request?.let {

            // WebView calls shouldInterceptRequest off the main thread, so stopLoading is posted
            // to the main looper. The request itself still goes on to super.
            if (UriHelper.pathEquals(it.url, "/account/details")) {
                Handler(Looper.getMainLooper()).post {
                    view?.stopLoading()
                }
                view?.context?.let { context ->
                    val customTabsIntent = CustomTabsIntent.Builder().build()
                    customTabsIntent.launchUrl(context, it.url)
                }
            }

            // Only server redirects count here. For example, a redirect to ".../order/42" stops
            // the page and passes that full URL to iEatTakeover.
            if (it.isRedirect && it.url.toString().contains(URL_MENU)) {
                Handler(Looper.getMainLooper()).post {
                    view?.stopLoading()
                    webViewDelegate.iEatTakeover(it.url.toString())
                }
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        webViewDelegate.sendConsentToWebView()
        val uri = request.url
        val scheme = uri.scheme
        val host = uri.host ?: ""
        var appDelegated = true

        if (MAILTO == scheme) {
            webViewDelegate.openMail(uri)
        } else if (TEL == scheme) {
            webViewDelegate.openPhone(uri)
        } else if (host.contains(TWITTER)) {
            webViewDelegate.openApp(uri, TWITTER_APP)
        } else if (host.contains(FACEBOOK)) {
            webViewDelegate.openApp(uri, FACEBOOK_APP)
        } else if (host.contains(INSTAGRAM)) {
            webViewDelegate.openApp(uri, INSTAGRAM_APP)
        } else {
            appDelegated = false
        }

        return appDelegated
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        trackActivity()
        if (!isFirstLoadComplete) {
            webViewDelegate.revealProgressBarView()
        }
        // Every page start posts the runnable again. A single removeCallbacks with the same
        // runnable removes all pending copies.
        handler.postDelayed(timeoutRunnable, TIMEOUT.toLong())
        webViewDelegate.sendConsentToWebView()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Scripts are injected before the first-load progress bar is hidden.
        JavascriptBridge.injectLocalScripts(view, url)
        if (!isFirstLoadComplete) {
            webViewDelegate.hideProgressBarView()
        }
        isFirstLoadComplete = true
        handler.removeCallbacks(timeoutRunnable)
        webViewDelegate.sendConsentToWebView()
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Only react to errors of the page currently shown, not of its subresources.
        if (view?.url == request.url.toString()) {
            VoxLog.log("Failed loading (HTTP Error) " + request.url)
            checkError(request)
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Only react to errors of the page currently shown, not of its subresources.
        if (view?.url == request.url.toString()) {
            VoxLog.log("Failed loading (Connection Error) " + request.url)
            checkError(request)
        }
    }

    private fun checkError(request: WebResourceRequest) {
        if (originalUrl != request.url.toString()) {
            return
        }

        if (!isFirstLoadComplete) {
            webViewDelegate.hideProgressBarView()
        }
        // Marking the load done here means a later page finish will not hide the progress bar a
        // second time. Removing the runnable stops the timeout from firing after the dialog.
        isFirstLoadComplete = true
        handler.removeCallbacks(timeoutRunnable)
        webViewDelegate.presentFailedLoadDialog()
    }

    private fun trackActivity() {
        val eventParams = Bundle()
        eventParams.putString("screen_title", "I-Eat webview")
    }
}
