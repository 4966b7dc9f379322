/*
 * Shows a web page in a JsessionWebView and acts as the delegate that its web client, its
 * JavaScript handlers and the navigation host call back into. Navigation arguments supply the
 * title, start URL and session id, and the page is loaded with the DataManager headers plus a
 * sensor-data header. On each resume after the first, the times saved when the app was
 * backgrounded decide whether the page is reloaded behind a blank page. A download is stored in a
 * Download record by the download listener and queued either at once or after the permission
 * result. Leaving a booking posts the abandon URL, logs an abandoned-cart event and pops
 * navigation, while the consent script is injected into the page repeatedly.
 */
package com.dalnevia.fragments

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs

import com.akamai.botman.CYFMonitor
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.dalnevia.GenericCallback
import com.dalnevia.R
import com.dalnevia.VendorEnvironment
import com.dalnevia.activities.MainActivity
import com.dalnevia.analytics.braze.BrazeManager
import com.dalnevia.analytics.braze.EventName
import com.dalnevia.analytics.braze.Key
import com.dalnevia.analytics.braze.Properties
import com.dalnevia.auth0.Authenticator
import com.dalnevia.auth0.JsessionWebView
import com.dalnevia.auth0.models.JsessionId
import com.dalnevia.concurrent.AsynchronousTaskRunner
import com.dalnevia.concurrent.BackgroundHttpRequest
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.data.CinemaProvider
import com.dalnevia.data.Id
import com.dalnevia.data.MovieProvider
import com.dalnevia.data.SessionProvider
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.utils.AnimatorUtils
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.DialogUtils
import com.dalnevia.utils.HardwareBackFragment
import com.dalnevia.utils.VoxLog
import com.dalnevia.web.BrazeBridge
import com.dalnevia.web.IEatNotificationJavascriptHandler
import com.dalnevia.web.JavascriptBridge
import com.dalnevia.web.OrderAbandonUrlJavascriptHandler
import com.dalnevia.web.OrderSessionIdJavascriptHandler
import com.dalnevia.web.TowerBridge
import com.dalnevia.web.VoxWebViewClient

import java.time.ZonedDateTime

/**
 * The delegate interfaces let VoxWebViewClient, JsessionWebView and the JavaScript handlers reach
 * dialogs, navigation and stored order state here; the layout passed to Fragment is what
 * super.onCreateView inflates.
 */
class WebFragment : Fragment(R.layout.fragment_web), WebFragmentWebClientDelegate,
    WebFragmentWebViewDelegate, AbandonableWebFragment, SessionWebFragment, HardwareBackFragment {
    private val args by navArgs<WebFragmentArgs>()
    private lateinit var screenTitle: String
    private lateinit var url: String
    /**
     * Starts from the navigation argument and can be replaced by configureSessionId, but only a
     * value set before setupWebView reaches webView.configure.
     */
    private var jsessionId: JsessionId? = null
    /**
     * Set true once progress reaches 100 or by the web client through setFirstLoadComplete, so
     * hideProgressBarView runs at most once from the progress callback.
     */
    private var isFirstLoadComplete = false
    private lateinit var webView: JsessionWebView
    private lateinit var progressBarView: View
    /**
     * Read only in onStart, so a change made after the fragment has started takes effect on the
     * next start.
     */
    private var shouldHideBottomBar = true
    private lateinit var permReqLauncher: ActivityResultLauncher<String>
    /**
     * Holds the pending download between the download listener and the permission result, and is
     * set back to null once enqueued.
     */
    private var download: Download? = null
    /**
     * Handed to VoxWebViewClient and removed from the shared handler when progress reaches 100; if
     * it runs, the retry or cancel dialog appears.
     */
    private val timeoutRunnable = Runnable { presentFailedLoadDialog() }
    /**
     * Both this and sessionId are filled in by the JavaScript handlers through updateAbandonUrl
     * and updateSessionId, and are read only when a booking exit is confirmed.
     */
    private var abandonUrl: String? = null
    private var sessionId: String? = null
    /**
     * Stays false until the first onResume, so the initial resume never runs the expiry check.
     */
    private var hasBeenPreviouslyLoaded = false

    /**
     * Returns an empty string when the fragment has no context.
     */
    fun getTitle(): String = context?.getString(R.string.movie_navbar_title) ?: ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The arguments are copied here because onViewCreated then reads url and jsessionId from
        // these fields.
        screenTitle = args.screenTitle
        url =  args.url
        jsessionId = args.jSessionId
        (activity as? MainActivity)?.setActionBarTitle(screenTitle)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * setupViews must run before setupWebView and setupProgressView, which use its lateinit views,
     * and loadUrl comes last so the client and handlers are in place first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMenu()
        setupViews(view)
        setupWebView()
        setupProgressView()
        createExpandRevealRunnable()
        createCollapseFadeRunnable()
        loadUrl(url)
    }

    override fun onStart() {
        super.onStart()
        if (shouldHideBottomBar) {
            (activity as? MainActivity)?.hideBottomNav()
        }
    }

    /**
     * On every resume after the first, the page is disabled while its age is checked; it is
     * re-enabled at once if neither the background authentication expiry nor the web session
     * window has passed, and otherwise once it has been reloaded.
     */
    override fun onResume() {
        super.onResume()

        if (hasBeenPreviouslyLoaded) {
            webView.isEnabled = false
            // With the backgrounded time at 1000 the session limit is 2740, so a resume at 2741
            // reloads and one at 2740 does not, because each test is strictly greater than.
            val now = ZonedDateTime.now().toEpochSecond()
            val authExpiry = AppSettings.getBackgroundedAuthenticationExpiry()
            val sessionExpiry = AppSettings.getApplicationBackgrounded() + WEB_SESSION_EXPIRY

            if (now > authExpiry || now > sessionExpiry) {
                VoxLog.log(
                    String.format(
                        "Application was backgrounded beyond authentication expiry of %s, or web " +
                                "session expiry of %s, reloading: %s",
                        authExpiry,
                        sessionExpiry,
                        webView.url
                    )
                )

                // Both outcomes reload, so the page is re-enabled even when the session refresh
                // fails.
                Authenticator.refreshSession(context, object : GenericCallback {
                    override fun onSuccess() {
                        replaceAndReloadWebView()
                    }

                    override fun onFailure() {
                        replaceAndReloadWebView()
                    }
                })
            } else {
                webView.isEnabled = true
            }
        } else {
            hasBeenPreviouslyLoaded = true
        }
    }

    private fun setupMenu() {
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // The menu is cleared unless this fragment sits inside an AccountFragment.
                if (parentFragment !is AccountFragment) {
                    menu.clear()
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // The up arrow goes through handleBack, the same path as the hardware back key.
                return if (menuItem.itemId == android.R.id.home) {
                    handleBack()
                    true
                } else {
                    false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Posted to the web view, this saves the current URL and client, loads about:blank under a
     * temporary client, and when that blank page finishes restores the original client, loads the
     * saved URL without the extra headers loadUrl adds, re-enables the view and resends consent.
     */
    private fun replaceAndReloadWebView() {
        webView.post {
            val currentUrl = webView.url
            val currentWebViewClient = webView.webViewClient
            webView.loadUrl("about:blank")
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    webView.webViewClient = currentWebViewClient
                    currentUrl?.let { webView.loadUrl(it) }
                    webView.isEnabled = true
                    sendConsentToWebView()
                }
            }
        }
    }

    fun configureSessionId(jSessionId: JsessionId?) {
        jsessionId = jSessionId
    }

    /**
     * Must be called before onStart to decide whether the bottom bar is hidden.
     */
    fun setShouldHideBottomBar(value: Boolean) {
        shouldHideBottomBar = value
    }

    private fun setupViews(rootView: View) {
        webView = rootView.findViewById(R.id.fragment_web_jsession_web_view)
        progressBarView = rootView.findViewById(R.id.fragment_web_progress_bar_view)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Consent is sent before the client is set, on every progress change and again at the end
        // of setup.
        sendConsentToWebView()
        webView.webViewClient = VoxWebViewClient(this, url, timeoutRunnable)
        webView.configure(jsessionId, this)
        webView.settings.javaScriptEnabled = true
        // The download is recorded first; on API levels above 28, or when write permission is
        // already granted, it is queued at once, otherwise the permission result queues it.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            Toast.makeText(context, "Download Requested", Toast.LENGTH_LONG).show()
            setupDownload(url, userAgent, mimeType, contentDisposition)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || hasPermissions(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                queueDownload()
            } else {
                permReqLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        JavascriptBridge.registerHandlers(
            webView, url, TowerBridge(), BrazeBridge(view?.context),
            OrderAbandonUrlJavascriptHandler(this),
            OrderSessionIdJavascriptHandler(this),
            IEatNotificationJavascriptHandler()
        )
        // A second registration adds the handlers that VoxEnvironment supplies after the app's own
        // five.
        JavascriptBridge.registerHandlers(
            webView, url, VendorEnvironment.getInstance().javascriptHandlers(context)
        )

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                sendConsentToWebView()
                // At 100 percent the page counts as loaded: the bar is hidden on the first such
                // event only, and the pending timeout is cancelled.
                if (newProgress == 100) {
                    if (!isFirstLoadComplete) {
                        hideProgressBarView()
                    }
                    isFirstLoadComplete = true
                    handler.removeCallbacks(timeoutRunnable)
                }
            }
        })
        sendConsentToWebView()
    }

    override fun handleBack() {
        webView.handleBack()
    }

    /**
     * The reveal and fade animators are built now, but expand and collapse wait for the first
     * layout because they need the bar's measured height.
     */
    private fun setupProgressView() {
        revealAnimator = AnimatorUtils.buildRevealAnimator(progressBarView)
        fadeAnimator = AnimatorUtils.buildFadeAnimator(progressBarView)

        globalLayoutListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // For a measured height of 12 px, expand runs 0 to 12 and collapse runs 12 to
                    // 0.
                    val height = progressBarView.height
                    expandAnimator =
                        AnimatorUtils.buildExpandAnimator(progressBarView, 0, height)
                    collapseAnimator =
                        AnimatorUtils.buildCollapseAnimator(progressBarView, height, 0)

                    // The listener removes itself so the animators are built once, then the height
                    // is set to 0 so the bar starts collapsed.
                    progressBarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    progressBarView.layoutParams.height = 0
                    progressBarView.requestLayout()
                }
            }

        if (progressBarView.viewTreeObserver != null) {
            progressBarView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    /**
     * Reloads the current page with the full headers, and does nothing when the web view has no
     * URL.
     */
    private fun reloadUrl() {
        webView.url?.let {
            loadUrl(it)
        }
    }

    fun loadUrl(url: String) {
        // An empty URL is ignored, and the !! throws when DataManager returns no headers.
        if (url.isNotEmpty()) {
            VoxLog.log("Loading URL $url")
            val headers: MutableMap<String, String> = DataManager.getHeaders()!!
            // The sensor-data header is added to the map from DataManager before the load.
            headers["X-acf-sensor-data"] = CYFMonitor.getSensorData()
            webView.loadUrl(url, headers)
        }
    }

    private fun hasPermissions(context: Context, permission: String): Boolean =
        ActivityCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * An empty URL leaves any earlier pending download in place.
     */
    private fun setupDownload(
        url: String,
        userAgent: String,
        mimeType: String,
        contentDisposition: String,
    ) {
        if (!TextUtils.isEmpty(url)) {
            download = Download(
                url = url,
                userAgent = userAgent,
                mimeType = mimeType,
                contentDisposition = contentDisposition,
            )
        }
    }

    // Asserting because if we are here, there has already been a download setup
    private fun queueDownload() {
        // The URL and MIME type come from the pending download, so the listener must have stored
        // one first.
        val request = DownloadManager.Request(Uri.parse(this.download!!.url))
        request.setMimeType(this.download!!.mimeType)

        val cookieManager: CookieManager = CookieManager.getInstance()
        // The download's own cookies are forwarded, so one that needs the web session can be fetched
        // by DownloadManager outside the web view, and no other host gets the session.
        request.addRequestHeader("cookie", cookieManager.getCookie(this.download!!.url))
        request.addRequestHeader("User-Agent", this.download!!.userAgent)

        // The file name is guessed from the fragment's start URL with the download's content
        // disposition and MIME type, and the same guess is made again for the destination path.
        val filename = URLUtil.guessFileName(
            this.url,
            this.download!!.contentDisposition,
            this.download!!.mimeType
        )

        request.setTitle(filename)
        request.setDescription(filename)

        request.allowScanningByMediaScanner()
        // The system shows a notification during and after the download, which lands in the public
        // Downloads directory.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(
                this.url, this.download!!.contentDisposition, this.download!!.mimeType
            )
        )
        val dm = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)
        download = null
    }

    override fun setFirstLoadComplete(isFirstLoadComplete: Boolean) {
        this.isFirstLoadComplete = isFirstLoadComplete
    }

    override fun presentFailedLoadDialog() {
        // Skipped when detached, since getString needs an attached fragment; an
        // IllegalStateException from showing the dialog is logged and reported.
        if(isAdded) {
            try {
                DialogUtils.showAlert(
                    context,
                    false,
                    getString(R.string.alert_failed_network_title),
                    getString(R.string.alert_failed_network_message),
                    getString(R.string.alert_retry),
                    getString(R.string.alert_cancel),
                    { _, _ -> reloadUrl() },
                    { dialog, _ ->
                        dialog.dismiss()
                        // Cancel closes the dialog and pops this page off the navigation stack,
                        // while Retry reloads the current URL.
                        Navigation.findNavController(webView).popBackStack()
                    }
                )
            } catch (exception: IllegalStateException) {
                VoxLog.exceptionLog(exception)
                CrashManager.sharedCrashManager.logCrash(exception)
            }
        }
    }

    override fun openMail(uri: Uri) {
        // ACTION_SENDTO with a bare mailto URI limits the chooser to mail apps.
        val i = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        val mailTo: MailTo = MailTo.parse(uri.toString())
        // Only mail apps take a mailto link, with its fields copied into the extras.
        i.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(mailTo.to))
        // A link with no cc puts a null CC extra.
        i.putExtra(Intent.EXTRA_CC, mailTo.cc?.let { arrayOf<String>(it) })
        i.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
        i.putExtra(Intent.EXTRA_TEXT, mailTo.body)
        startActivity(i)
    }

    override fun openPhone(uri: Uri) {
        val phoneManager = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The dial screen opens only on devices with a phone type other than NONE.
        if(phoneManager.phoneType != TelephonyManager.PHONE_TYPE_NONE) {
            startActivity(Intent(Intent.ACTION_DIAL, uri))
        } else {
            VoxLog.log("Ignoring as no telephony service is available")
        }
    }

    /**
     * Asks the package manager, using the flags API from TIRAMISU on, which activities can take
     * the intent; a null list counts as -1, so the intent starts only when at least one handler
     * exists.
     */
    private fun openAppRunIntent(fragment: WebFragment, intent: Intent) {
        val pm = fragment.context?.packageManager
        val list: List<ResolveInfo>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm?.queryIntentActivities(
                    intent,
                    PackageManager.ResolveInfoFlags.of(0L)
                )
            } else {
                pm?.queryIntentActivities(intent, 0)
            }
        if ((list?.size ?: -1) > 0) {
            fragment.startActivity(intent)
        }
    }

    /**
     * The intent is first aimed at the named package; if that app is missing, the failure is
     * reported and the same URI is offered to any matching app.
     */
    override fun openApp(uri: Uri, app: String) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage(app)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashManager.sharedCrashManager.logCrash(e)
            openAppRunIntent(this, Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun revealProgressBarView() {
        activity?.runOnUiThread { }
    }

    override fun hideProgressBarView() {
        activity?.runOnUiThread { }
    }

    /**
     * Yes pops this page and reports success, and Cancel only dismisses and reports failure.
     */
    override fun presentIEatExitConfirmationDialog(callback: GenericCallback?) {
        DialogUtils.showAlert(
            context,
            false,
            getString(R.string.ieat_alert_order_title_alert),
            getString(R.string.ieat_alert_order_close_message),
            getString(R.string.alert_yes),
            getString(R.string.alert_cancel),
            { _, _ ->
                Navigation.findNavController(webView).popBackStack()
                callback?.onSuccess()
            },
            { dialog, _ ->
                dialog.dismiss()
                callback?.onFailure()
            }
        )
    }

    /**
     * A plain substring check on the current URL, and false when there is no URL.
     */
    fun isReceiptPage(): Boolean = webView.url?.contains("receipt") ?: false

    override fun iEatTakeover(url: String) {}

    override fun presentBookingExitConfirmationDialog(callback: GenericCallback?) {
        DialogUtils.showAlert(
            context,
            false,
            getString(R.string.alert_booking_title_alert),
            getString(R.string.alert_booking_close_message),
            getString(R.string.alert_yes),
            getString(R.string.alert_cancel),
            { _, _ ->
                val host =
                    activity?.getSupportFragmentManager()?.findFragmentById(R.id.nav_host_fragment)
                (host as NavHostFragment).navController.popBackStack()
                abandonOrder(abandonUrl)
                notifyBraze(sessionId)
                callback?.onSuccess()
            },
            { dialog, _ ->
                dialog.dismiss()
                callback?.onFailure()
            }
        )
    }

    override fun dismissFragment() {
        Navigation.findNavController(webView).popBackStack()
    }

    /**
     * Holds the four values from the download listener until queueDownload reads them.
     */
    private class Download(url: String, userAgent: String, mimeType: String, contentDisposition: String) {
        var url: String = url
        var userAgent: String = userAgent
        var mimeType: String = mimeType
        var contentDisposition: String = contentDisposition
    }

    companion object {
        /**
         * Added to the time the app was backgrounded to give the web session limit checked in
         * onResume.
         */
        private const val WEB_SESSION_EXPIRY = 1740 // 29 minutes
        /**
         * These animators and runnables live in the companion, so they are shared by every
         * WebFragment and each setupProgressView overwrites them.
         */
        private var expandAnimator: Animator? = null
        private var revealAnimator: Animator? = null
        private var fadeAnimator: Animator? = null
        private var collapseAnimator: Animator? = null
        private var expandRevealRunnable: Runnable? = null
        private lateinit var collapseFadeRunnable: Runnable

        private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
        /**
         * Main-looper handler whose callback returns false, leaving messages to normal dispatch;
         * here it is used only to remove timeoutRunnable.
         */
        private val handler = Handler(Looper.getMainLooper()) {
            false
        }

        private fun createExpandRevealRunnable() {
            // Expand and reveal are played together with an accelerate-decelerate curve; an
            // animator not yet built is skipped.
            expandRevealRunnable = Runnable {
                val animatorSet = AnimatorSet()
                animatorSet.interpolator = AccelerateDecelerateInterpolator()
                expandAnimator?.let { animatorSet.play(it) }
                revealAnimator?.let { animatorSet.play(it) }
                animatorSet.start()
            }
        }

        private fun createCollapseFadeRunnable() {
            // Collapse and fade are played together in the same way, skipping any animator still
            // null.
            collapseFadeRunnable = Runnable {
                val animatorSet = AnimatorSet()
                animatorSet.interpolator = AccelerateDecelerateInterpolator()
                collapseAnimator?.let { animatorSet.play(it) }
                fadeAnimator?.let { animatorSet.play(it) }
                animatorSet.start()
            }
        }
    }

    init {
        // The launcher is registered in the initializer because registerForActivityResult must be
        // called before the fragment is created; a refusal leaves the download pending and
        // unqueued.
        permReqLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                queueDownload()
            }
        }
    }

    override fun sendConsentToWebView() {
        // A new consent SDK instance is made on each call, and its script is evaluated with no
        // result callback.
        val webViewContext: Context = webView.context
        val publishersHeadlessSDK = OTPublishersHeadlessSDK(webViewContext)
        val consentScript = publishersHeadlessSDK.getOTConsentJSForWebView()
        webView.evaluateJavascript("javascript:$consentScript", null)
    }
    override fun updateAbandonUrl(url: String?) {
        abandonUrl = url
    }

    /**
     * True for booking and IEAT pages, which are the pages that count as orders.
     */
    fun isOrderPage(): Boolean =
        webView.pageType == JsessionWebView.PageType.BOOKING ||
        webView.pageType == JsessionWebView.PageType.IEAT

    private fun abandonOrder(url: String?) {
        // A null abandon URL sends nothing; otherwise the request runs on a background task.
        url?.let {
            AsynchronousTaskRunner.execute(BackgroundHttpRequest(it))
        }
    }

    override fun updateSessionId(sessionId: String?) {
        this.sessionId = sessionId
    }

    private fun notifyBraze(sessionId: String?) {
        // Nothing is logged when the session id is null or the session is not found; a missing
        // cinema or movie only leaves its keys out of the event.
        sessionId?.let {
            val locale = AppSettings.getLocale()
            SessionProvider.fetch(locale, Id.of(it))?.let { session ->
                val props = Properties.collection()
                CinemaProvider.fetch(locale, Id.of(session.cinemaId))?.let { cinema ->
                    props.add(Key.CINEMA_NAME, cinema.name)
                        .add(Key.CINEMA_SLUG, cinema.slug)
                        .add(Key.SHORTCODE, cinema.shortCode)
                }
                MovieProvider.fetch(locale, Id.of(session.movieId))?.let { movie ->
                    props.add(Key.MOVIE_TITLE, movie.title)
                        .add(Key.MOVIE_SLUG, movie.slug)
                }

                // The event is sent with whatever cinema and movie properties were found.
                BrazeManager.shared().logEvent(context, EventName.ABANDONED_CART, props)
            }
        }
    }
}
