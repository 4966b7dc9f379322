/*
 * Shows a region's food-and-drinks web section in a WebView, with a progress bar that slides in
 * while the first page loads and out once it completes. onCreateView builds the view through
 * setupWebView, which wires a WebViewClient and a WebChromeClient. The two clients share
 * isFirstLoadComplete and a 30-second timeout posted on a static Handler; full progress or a page
 * or SSL error cancels the timeout, and if it expires it shows a retry dialog. Links that leave
 * the section open IEatOrderActivity. The bar's animators and runnables sit in static fields built
 * by setupProgressView and the create methods, and onStop clears them.
 */
package com.dalnevia.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.dalnevia.R;
import com.dalnevia.activities.BaseActivity;
import com.dalnevia.activities.IEatOrderActivity;
import com.dalnevia.activities.RootActivity;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.models.Region;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AnimatorUtils;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DialogUtils;
import com.dalnevia.utils.FontsHelper;
import com.dalnevia.utils.VoxLog;

public class IEatFragment extends BaseFragment {
    /**
     * Milliseconds a started page may run without reaching full progress or an error before the
     * failed-load dialog appears: 30000 ms is 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    private WebView webView;
    /**
     * Limits the progress bar to the first load. It is set once progress reaches 100 or an error
     * arrives and is never reset, so later navigations show no bar.
     */
    private boolean isFirstLoadComplete = false;
    private View progressBarView;
    /**
     * One-off deep link loaded in place of the section root; setupWebView clears it after use.
     */
    private String appLink;

    /**
     * Path segment appended to the region base URL, and also the test in onPageStarted for whether
     * a page stays in this fragment.
     */
    private static final String URL_COMPONENT_ROOT = "food-and-drinks";

    /**
     * Fires presentFailedLoadDialog when the posted timeout expires; it is removed from the
     * handler on full progress or on a page or SSL error.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            presentFailedLoadDialog();
        }
    };

    /**
     * Used only to post and remove timeoutRunnable. Its callback returns false, so any plain
     * message falls through to the Handler's default handling.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Static animators shared by the two runnables. Reveal and fade are built in
     * setupProgressView, expand and collapse only after the first layout pass, and onStop sets all
     * of them to null.
     */
    private static Animator revealAnimator;
    private static Animator fadeAnimator;
    private static Animator expandAnimator;
    private static Animator collapseAnimator;

    private static Runnable expandRevealRunnable;
    private static Runnable collapseFadeRunnable;

    /**
     * Kept in a field so onStop can detach it if the first layout pass never ran.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public IEatFragment() {

    }

    /**
     * Passing a link makes setupWebView load it once, instead of the section root.
     */
    public IEatFragment(String appLink) {
        this.appLink = appLink;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.ieat_navbar_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        FontsHelper.setupTextViewFont(getActivity(), rootView);

        setupWebView(rootView);

        return rootView;
    }

    /**
     * The page URL is the locale region's base URL followed directly by URL_COMPONENT_ROOT, with
     * no separator added here. The progress bar is set up and revealed before the first load so it
     * shows while that load runs.
     */
    private void setupWebView(View rootView) {
        Region region = Region.fetchRegion(AppSettings.getLocale());
        String baseUrl = region.getBaseUrl();
        String url = baseUrl + URL_COMPONENT_ROOT;

        webView = rootView.findViewById(R.id.fragment_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(
                "VOX Android Application"
        );

        setupProgressView(rootView);
        createExpandRevealRunnable();
        createCollapseFadeRunnable();
        // expandAnimator may still be null here, before the first layout pass; in that case the
        // runnable plays only the reveal.
        revealProgressBarView();

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The bar is revealed again on each start until the first load completes, for
                // example on redirects that happen before 100 percent.
                if (!isFirstLoadComplete)
                    revealProgressBarView();

                // A URL outside the section starts IEatOrderActivity with that URL and the section
                // title; only in-section pages are tracked as screen loads.
                if (!url.contains(URL_COMPONENT_ROOT)) {
                    Context context = IEatFragment.this.getContext();
                    Intent intent = new Intent(context, IEatOrderActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getResources().getString(R.string.ieat_navbar_title));
                    context.startActivity(intent);
                } else
                    trackActivity();

                // Posted on every start, including the ones handed to IEatOrderActivity. A page
                // that neither reaches 100 percent nor errors shows the failed-load dialog after
                // 30 seconds.
                handler.postDelayed(timeoutRunnable, TIMEOUT);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // The injected scripts run only on API 21 and above.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    return;

                // Both calls load javascript: URLs against the finished page, and each calls into
                // a page-side object only if that object exists.
                checkForLoginForm();
                parseAbandonUrl();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only an error of the page itself counts; a failed image, script or favicon
                // leaves the page, the bar and the timeout alone.
                if (!request.isForMainFrame())
                    return;

                // Hides the bar if this error ended the first load, then marks the load complete
                // so later starts don't bring the bar back.
                if (!isFirstLoadComplete)
                    hideProgressBarView();

                isFirstLoadComplete = true;
                handler.removeCallbacks(timeoutRunnable);

                presentFailedLoadDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Handled like a page error: the load counts as complete and the timeout is
                // cancelled before the SSL dialog, but the progress bar is not hidden here.
                isFirstLoadComplete = true;
                IEatFragment.handler.removeCallbacks(timeoutRunnable);

                presentFailedSSLLoadDialog(error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Full progress ends the first load: the bar collapses once and the pending
                // timeout is dropped.
                if (newProgress == 100) {
                    if (!isFirstLoadComplete)
                        hideProgressBarView();

                    isFirstLoadComplete = true;
                    handler.removeCallbacks(timeoutRunnable);
                }
            }
        });

        // appLink is cleared after it loads, so a later onCreateView loads the section root.
        if (appLink == null)
            webView.loadUrl(url);
        else {
            webView.loadUrl(appLink);
            appLink = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaches the layout listener in case the first layout pass never ran; otherwise the
        // listener has already removed itself.
        if (globalLayoutListener != null && progressBarView != null) {
            if (progressBarView.getViewTreeObserver() != null) {
                progressBarView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }

        // Dropping the static references releases the progress view. If the view is not recreated,
        // the runnables then build empty sets that animate nothing.
        progressBarView = null;
        revealAnimator = null;
        fadeAnimator = null;
        expandAnimator = null;
        collapseAnimator = null;
        globalLayoutListener = null;
    }

    /**
     * Plays collapse and fade together with one interpolator. Each animator is read when the
     * runnable runs, and a null one is skipped.
     */
    private static void createCollapseFadeRunnable() {
        collapseFadeRunnable = new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

                if (collapseAnimator != null)
                    animatorSet.play(collapseAnimator);

                if (fadeAnimator != null)
                    animatorSet.play(fadeAnimator);

                animatorSet.start();
            }
        };
    }

    /**
     * Same pattern as the collapse runnable, but plays expand and reveal together, again skipping
     * a null animator.
     */
    private static void createExpandRevealRunnable() {
        expandRevealRunnable = new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

                if (expandAnimator != null)
                    animatorSet.play(expandAnimator);

                if (revealAnimator != null)
                    animatorSet.play(revealAnimator);

                animatorSet.start();
            }
        };
    }

    private void setupProgressView(View rootView) {
        progressBarView = rootView.findViewById(R.id.webview_progress_bar_view);

        // Reveal and fade are built from the view as found, which may be null. The expand and
        // collapse animators need its measured height, so they wait for layout.
        revealAnimator = AnimatorUtils.buildRevealAnimator(progressBarView);
        fadeAnimator = AnimatorUtils.buildFadeAnimator(progressBarView);

        if (progressBarView != null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // On the first layout pass, a height h gives expand 0→h and collapse h→0. The
                    // listener then removes itself and sets the height to 0, so the bar stays
                    // hidden until expanded.
                    if (progressBarView != null) {
                        int viewHeight = progressBarView.getHeight();
                        expandAnimator = AnimatorUtils.buildExpandAnimator(progressBarView, 0, viewHeight);
                        collapseAnimator = AnimatorUtils.buildCollapseAnimator(progressBarView, viewHeight, 0);

                        progressBarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        progressBarView.getLayoutParams().height = 0;
                        progressBarView.requestLayout();
                    }
                }
            };

            if (progressBarView.getViewTreeObserver() != null) {
                progressBarView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    private void revealProgressBarView() {
        // Returns silently when the fragment is detached. runOnUiThread lets the WebView callbacks
        // start the animation from any thread.
        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        activity.runOnUiThread(expandRevealRunnable);
    }

    private void hideProgressBarView() {
        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        activity.runOnUiThread(collapseFadeRunnable);
    }

    private void presentFailedLoadDialog() {
        // The dialog can fire from the timeout after the fragment has left its activity, so it is
        // skipped when not added. An IllegalStateException from showing it is logged.
        if (!isAdded())
            return;

        try {
            DialogUtils.showAlert(
                    getContext(),
                    false,
                    getString(R.string.alert_failed_network_title),
                    getString(R.string.alert_failed_network_message),
                    getString(R.string.alert_retry),
                    getString(R.string.alert_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads the WebView's current URL with the app headers.
                            reloadUrl(webView);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel pops the host activity's back stack, which requires the
                            // context to be a BaseActivity.
                            dialog.dismiss();
                            ((BaseActivity) getContext()).getSupportFragmentManager().popBackStack();
                        }
                    }
            );
        } catch (IllegalStateException e) {
            VoxLog.exceptionLog(e);
        }
    }

    private void presentFailedSSLLoadDialog(SslError error) {
        if (!isAdded())
            return;

        String message = getContext().getString(R.string.alert_ssl_error);

        // Appends one label, checking expired, then date invalid, then untrusted. An error with
        // both SSL_EXPIRED and SSL_UNTRUSTED gets SSL_CERTIFICATE_EXPIRED, and any other error
        // gets SSL_INVALID.
        if (error.hasError(SslError.SSL_EXPIRED))
            message += "SSL_CERTIFICATE_EXPIRED";
        else if (error.hasError(SslError.SSL_DATE_INVALID))
            message += "SSL_DATE_INVALID";
        else if (error.hasError(SslError.SSL_UNTRUSTED))
            message += "SSL_UNTRUSTED";
        else
            message += "SSL_INVALID";

        try {
            DialogUtils.showAlert(
                    getContext(),
                    getString(R.string.alert_failed_network_title),
                    message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The only button stores the WHATS_ON tab and starts RootActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP, leaving this screen.
                            AppSettings.saveRootActivityFragmentSelection(RootActivity.TabBarItem.WHATS_ON);
                            Intent intent = new Intent(getContext(), RootActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(intent);
                        }
                    }
            );
        } catch (IllegalStateException e) {
            VoxLog.exceptionLog(e);
        }
    }

    private void checkForLoginForm() {
        // Reports to androidLoginFormHandler whether the page has a form whose action starts with
        // /account/login.
        webView.loadUrl("javascript:if (androidLoginFormHandler) androidLoginFormHandler.isLoginForm(document.querySelector('form[action^=\"/account/login\"]') != null);");
    }

    private void parseAbandonUrl() {
        // Passes the body's data-abandon-url attribute, which may be null, to
        // androidAbandonUrlParser.
        webView.loadUrl("javascript:if (androidAbandonUrlParser) androidAbandonUrlParser.update(document.querySelector('body').getAttribute('data-abandon-url'));");
    }

    /**
     * Retry does nothing when the WebView has no current URL, because loadUrl rejects null.
     */
    private static void reloadUrl(WebView webView) {
        if (webView != null)
            loadUrl(webView, webView.getUrl());
    }

    /**
     * Null or empty input is ignored; otherwise the URL loads with DataManager's extra headers.
     */
    private static void loadUrl(WebView webView, String url) {
        if (webView == null || url == null || url.isEmpty())
            return;

        VoxLog.log("Loading URL " + url);

        webView.loadUrl(url, DataManager.getHeaders());
    }

    /**
     * Called from onPageStarted for each in-section page, so every such navigation logs one
     * screen-loaded event.
     */
    private void trackActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_title", "I-Eat webview");
        AnalyticsEvent.track(null, getContext(), "VOX_Screen_Loaded", bundle);
    }
}
