/*
 * Shows a page of the base site in a WebView and routes each link: mailto and tel go to system
 * intents, the TWITTER, FACEBOOK and INSTAGRAM hosts go to their apps, other hosts stay in the
 * WebView, and base-host navigations also register JavaScript bridges. After each page finishes on
 * API 21+, injected scripts find the login form, fill and submit it from stored credentials, read
 * an abandon URL and check for authentication, which saves credentials and sends communication
 * preferences. A progress bar animates on the first load, and a shared timer shows a retry dialog.
 * Downloads go to DownloadManager after a storage permission check.
 */
package com.dalnevia.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalnevia.R;
import com.dalnevia.activities.BaseActivity;
import com.dalnevia.activities.RootActivity;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.models.CommunicationPreferences;
import com.dalnevia.utils.AnimatorUtils;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DialogUtils;
import com.dalnevia.utils.FontsHelper;
import com.dalnevia.utils.VoxLog;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebViewFragment extends BaseFragment {
    /**
     * Milliseconds between onPageStarted posting timeoutRunnable and the failed-load dialog: 30000
     * ms is 30 seconds, unless progress 100 or an error cancels the timer first.
     */
    private final static int TIMEOUT = 30000;
    /**
     * Host markers are tested with String.contains against the link's host, so any host holding
     * this text as a substring is routed to the matching package name in openApp.
     */
    private final static String FACEBOOK = "www.facebook.com";
    private final static String FACEBOOK_APP = "com.facebook.android";
    private final static String TWITTER_APP = "com.twitter.android";
    private final static String TWITTER = "www.twitter.com";
    private final static String INSTAGRAM = "www.instagram.com";
    private final static String INSTAGRAM_APP = "com.instagram.android";
    private final static String MAILTO = "mailto";
    private final static String TEL = "tel";
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Set through setUrl before the view exists; loaded once in onCreateView and later used as the
     * URL for cookie lookup in parseAuthenticationState.
     */
    private String url;
    /**
     * Filled from the page by AbandonUrlParser; once it is non-null, shouldOverrideUrlLoading
     * stops registering that bridge.
     */
    private String abandonUrl;
    private WebView webView;
    /**
     * Limits the progress bar animation to the first load; set true by progress 100, a main-frame
     * error or an SSL error, and never reset.
     */
    private boolean isFirstLoadComplete = false;
    /**
     * Cleared by disablePageLoads, after which base-host navigations are blocked in
     * shouldOverrideUrlLoading; no method sets it back.
     */
    private boolean isPageLoadsEnabled = true;
    /**
     * Pending download kept between the download callback and a possible permission result.
     */
    private Download download = null;
    /**
     * Credentials for the current login attempt, taken from AppSettings in isLoginForm or from the
     * typed form values in handleFormSubmit.
     */
    private String email = null;
    private String password = null;
    /**
     * Set when submitLogin submits the form, so a login page that comes back is only filled and
     * not submitted again; cleared on logout and when typed credentials differ.
     */
    private boolean triedLogin = false;
    /**
     * Set on a /logout navigation so the next login page is filled but not auto-submitted; reset
     * when submitLogin runs.
     */
    private boolean userChoseLogout = false;
    /**
     * These animators, the layout listener and both runnables are static, so every instance of
     * this fragment shares them; onStop sets the animators and listener to null.
     */
    private static Animator revealAnimator;
    private static Animator fadeAnimator;
    private static Animator expandAnimator;
    private static Animator collapseAnimator;
    private View progressBarView;
    private static ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Goes through loadUrl so the reload carries DataManager headers; does nothing when the
     * WebView or its current URL is missing.
     */
    private static void reloadUrl(final WebView webView) {
        if (webView != null) {
            loadUrl(webView, webView.getUrl());
        }
    }

    /**
     * Case-insensitive match of the host to BASE_HOST or any subdomain of it. Example with
     * BASE_HOST "example.org": "Shop.Example.org" lowers to "shop.example.org", which ends with
     * ".example.org", so true; "badexample.org" fails both tests because of the leading dot, so
     * false. A null host or BASE_HOST gives false.
     */
    private static boolean isBaseHost(final String host) {
        if (host == null || DataManager.BASE_HOST == null) {
            return false;
        }
        String normalizedHost = host.toLowerCase(Locale.ROOT);
        String baseHost = DataManager.BASE_HOST.toLowerCase(Locale.ROOT);
        return normalizedHost.equals(baseHost) || normalizedHost.endsWith("." + baseHost);
    }

    /**
     * Skips a null WebView or a null or empty URL; every load made through here sends the headers
     * from DataManager.getHeaders().
     */
    private static void loadUrl(final WebView webView, final String url) {
        if (webView != null && url != null && !url.isEmpty()) {
            VoxLog.log("Loading URL " + url);
            webView.loadUrl(url, DataManager.getHeaders());
        }
    }

    /**
     * The runnable reads the static animators when it runs, not when it is built, so expand and
     * collapse animators created later by the layout listener are picked up; a null animator is
     * skipped and the rest play together with one interpolator.
     */
    private static void createExpandRevealRunnable() {
        expandRevealRunnable = new Runnable() {
            @Override
            public void run() {
                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                if (expandAnimator != null) {
                    set.play(expandAnimator);
                }
                if (revealAnimator != null) {
                    set.play(revealAnimator);
                }
                set.start();
            }
        };
    }

    private static Runnable expandRevealRunnable;

    /**
     * Mirror of the expand runnable: plays collapse and fade together, skipping any animator that
     * is still null or was cleared in onStop.
     */
    private static void createCollapseFadeRunnable() {
        collapseFadeRunnable = new Runnable() {
            @Override
            public void run() {
                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                if (collapseAnimator != null) {
                    set.play(collapseAnimator);
                }
                if (fadeAnimator != null) {
                    set.play(fadeAnimator);
                }
                set.start();
            }
        };
    }

    private static Runnable collapseFadeRunnable;

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        FontsHelper.setupTextViewFont(getActivity(), view);
        setupWebView(view);
        setupProgressView(view);
        createExpandRevealRunnable();
        createCollapseFadeRunnable();
        loadUrl(webView, url);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (globalLayoutListener != null && progressBarView != null && progressBarView.getViewTreeObserver() != null) {
            progressBarView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        progressBarView = null;
        revealAnimator = null;
        fadeAnimator = null;
        expandAnimator = null;
        collapseAnimator = null;
        globalLayoutListener = null;
    }

    /**
     * Parses the mailto URI into recipient, CC, subject and body extras on an ACTION_SEND intent.
     */
    public void openMail(final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_SEND, uri);
        MailTo mailTo = MailTo.parse(uri.toString());
        intent.setType("application/octet-stream"); // or just "text/plain"
        // EXTRA_EMAIL takes a string array, so the single To value is wrapped; CC is passed as the
        // raw string from MailTo.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing a call; devices
     * reporting PHONE_TYPE_NONE only get a log entry.
     */
    public void openPhone(final Uri uri) {
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = manager.getPhoneType();

        if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        } else {
            VoxLog.log("Ignoring as no telephony service is available");
        }
    }

    /**
     * Tries the named app first; if it is not installed, startActivity throws
     * ActivityNotFoundException and the same URI is sent as an unrestricted VIEW intent through
     * runIntent.
     */
    public void openApp(final Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            runIntent(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Starts the intent only when at least one activity resolves it; with none, nothing happens
     * and no error is shown.
     */
    private void runIntent(final Intent intent) {
        // check if there's an activity to run the intent
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            // found an activity
            startActivity(intent);
        }
    }

    private void setupWebView(final View view) {
        webView = view.findViewById(R.id.fragment_webview);
        // JavaScript must be on because login detection, abandon URL parsing and the
        // authentication check all run as injected scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Toast.makeText(getActivity().getApplicationContext(), "Download Requested", Toast.LENGTH_LONG).show();
                // The request is stored before the permission check so onRequestPermissionsResult
                // can queue it once the user grants access.
                setupDownload(url, userAgent, mimeType, contentDisposition);

                // When permission has to be requested this returns false and queueing waits for
                // onRequestPermissionsResult.
                if (hasPermissionWriteExternalStorage()) {
                    queueDownload();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Returning true keeps the WebView where it is because the app handled the link; false
            // lets the WebView load it. Scheme checks run before host checks, so a mailto or tel
            // link never reaches the host branches.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (MAILTO.equals(scheme)) {
                    openMail(uri);
                    return true;
                } else if (TEL.equals(scheme)) {
                    openPhone(uri);
                    return true;
                } else if (host != null && host.contains(TWITTER)) {
                    openApp(uri, TWITTER_APP);
                    return true;
                } else if (host != null && host.contains(FACEBOOK)) {
                    openApp(uri, FACEBOOK_APP);
                    return true;
                } else if (host != null && host.contains(INSTAGRAM)) {
                    openApp(uri, INSTAGRAM_APP);
                    return true;
                } else if (isBaseHost(host)) {
                    // Detect logout call
                    if (uri.toString().contains("/logout")) {
                        userChoseLogout = true;
                        AppSettings.removeAccountCredentials();
                        triedLogin = false;
                        CommunicationPreferences.invalidateFcmToken();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Detect login form
                        view.addJavascriptInterface(new LoginFormHandler(), "androidLoginFormHandler");

                        // Detect abandon url
                        if (abandonUrl == null) {
                            view.addJavascriptInterface(new AbandonUrlParser(), "androidAbandonUrlParser");
                        }
                    }

                    // If page loads are disabled then return true to not reload the page.
                    return isPageLoadsEnabled ? false : true;
                }

                // Hosts matched by none of the branches load inside the WebView.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (!isFirstLoadComplete) {
                    revealProgressBarView();
                }

                // Every page start, redirects included, posts the runnable again; removeCallbacks
                // later removes all pending posts of it at once.
                handler.postDelayed(timeoutRunnable, TIMEOUT);  // set timeout timer
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkForLoginForm();
                    parseAbandonUrl();

                    // Check whether we are authenticated
                    parseAuthenticationState();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only an error of the page itself counts; a failed image, script or other
                // sub-resource leaves the page, the bar and the timeout alone.
                if (!request.isForMainFrame()) {
                    return;
                }

                // Hides the bar only when the first load is still pending, matching the condition
                // used to reveal it in onPageStarted.
                if (!isFirstLoadComplete) {
                    hideProgressBarView();
                }

                isFirstLoadComplete = true;
                handler.removeCallbacks(timeoutRunnable);  // stop timeout timer

                // Display dialog to tell user about error and give option to retry
                presentFailedLoadDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
                isFirstLoadComplete = true;
                // The handler parameter hides the static Handler field, so the field is named
                // through the class here.
                WebViewFragment.handler.removeCallbacks(timeoutRunnable);  // stop timeout timer
                // The dialog's only button restarts RootActivity; the page load is not retried
                // from here.
                presentFailedSSLLoadDialog(error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress 100 counts as load complete: the bar collapses once and the pending
                // timeout is cancelled.
                if (newProgress == 100) {
                    if (!isFirstLoadComplete) {
                        hideProgressBarView();
                    }

                    isFirstLoadComplete = true;
                    handler.removeCallbacks(timeoutRunnable); // stop timeout timer
                }
            }
        });
    }

    /**
     * Reveal and fade are built at once, but expand and collapse need the measured height, so a
     * one-shot layout listener builds them and then sets the height to 0 so the bar starts
     * collapsed. Example: a bar measured at 48 px gets expand 0 to 48 and collapse 48 to 0.
     */
    private void setupProgressView(final View view) {
        progressBarView = view.findViewById(R.id.webview_progress_bar_view);
        revealAnimator = AnimatorUtils.buildRevealAnimator(progressBarView);
        fadeAnimator = AnimatorUtils.buildFadeAnimator(progressBarView);

        if (progressBarView != null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (progressBarView != null) {
                        int maxHeight = progressBarView.getHeight();
                        expandAnimator = AnimatorUtils.buildExpandAnimator(progressBarView, 0, maxHeight);
                        collapseAnimator = AnimatorUtils.buildCollapseAnimator(progressBarView, maxHeight, 0);
                        // Removing itself makes the listener run once, so the layout forced by
                        // requestLayout below does not rebuild the animators with the new zero
                        // height.
                        progressBarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        ViewGroup.LayoutParams layoutParams = progressBarView.getLayoutParams();
                        layoutParams.height = 0;
                        progressBarView.requestLayout();
                    }
                }
            };

            if (progressBarView.getViewTreeObserver() != null) {
                progressBarView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    /**
     * runOnUiThread runs the runnable at once on the UI thread or posts it there otherwise;
     * nothing happens while the fragment is detached.
     */
    private void revealProgressBarView() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(expandRevealRunnable);
        }
    }

    private void hideProgressBarView() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(collapseFadeRunnable);
        }
    }

    /**
     * Shown only while the fragment is attached; Retry reloads the current URL with headers,
     * Cancel dismisses and pops the back stack to leave this screen. An IllegalStateException
     * raised while showing is logged instead of thrown.
     */
    private void presentFailedLoadDialog() {
        if (isAdded()) {
            try {
                DialogUtils.showAlert(getContext(),
                        false,
                        getString(R.string.alert_failed_network_title),
                        getString(R.string.alert_failed_network_message),
                        getString(R.string.alert_retry),
                        getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reloadUrl(webView);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((BaseActivity) getContext()).getSupportFragmentManager().popBackStack();
                            }
                        });
            } catch (IllegalStateException exception) {
                VoxLog.exceptionLog(exception);
            }
        }
    }

    /**
     * Only the first matching error is appended, checked as expired, date invalid, untrusted, then
     * a generic fallback. Example: an error with both expired and untrusted flags yields the
     * message plus "SSL_CERTIFICATE_EXPIRED".
     */
    private void presentFailedSSLLoadDialog(final SslError error) {
        if (getContext() != null) {
            String message = getContext().getString(R.string.alert_ssl_error);

            if (error.hasError(SslError.SSL_EXPIRED)) {
                message = message + "SSL_CERTIFICATE_EXPIRED";
            } else if (error.hasError(SslError.SSL_DATE_INVALID)) {
                message = message + "SSL_DATE_INVALID";
            } else if (error.hasError(SslError.SSL_UNTRUSTED)) {
                message = message + "SSL_UNTRUSTED";
            } else {
                message = message + "SSL_INVALID";
            }

            if (isAdded()) {
                try {
                    DialogUtils.showAlert(getContext(),
                            getString(R.string.alert_failed_network_title), message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getContext(), RootActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                    // RootActivity, so the user returns to the root screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    getContext().startActivity(intent);
                                }
                            });
                } catch (IllegalStateException exception) {
                    VoxLog.exceptionLog(exception);
                }
            }
        }
    }

    /**
     * Per-instance timeout task posted on the shared static handler by onPageStarted and removed
     * when the load completes or fails.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            presentFailedLoadDialog();
        }
    };

    /**
     * Created with the looper of the thread that initialises the class; posted runnables run
     * directly, so the callback returning false never affects them.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Returns the WebView's current address, which can differ from the url field after navigation
     * or redirects.
     */
    public String getUrl() {
        return webView.getUrl();
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        } else {
            return false;
        }
    }

    public void disablePageLoads() {
        isPageLoadsEnabled = false;
    }

    /**
     * False for both null and "", since update ignores empty values.
     */
    public boolean hasAbandonUrl() {
        return !TextUtils.isEmpty(abandonUrl);
    }

    public String getAbandonUrl() {
        return abandonUrl;
    }

    /**
     * Runs in the page: if the bridge exists, it reports whether a form whose action starts with
     * "/account/login" is present, and isLoginForm does the filling and submitting.
     */
    private void checkForLoginForm() {
        webView.loadUrl(
                "javascript:if (androidLoginFormHandler)" +
                        " androidLoginFormHandler.isLoginForm(document.querySelector('form[action^=\"/account/login\"]') != null);");
    }

    /**
     * Passes the body's data-abandon-url attribute, which is null when absent; update ignores null
     * and empty values.
     */
    private void parseAbandonUrl() {
        webView.loadUrl(
                "javascript:if (androidAbandonUrlParser)" +
                        " androidAbandonUrlParser.update(document.querySelector('body').getAttribute('data-abandon-url'));");
    }

    /**
     * Attaches a submit listener that sends the typed email and password to handleFormSubmit so
     * changed credentials clear triedLogin; only called after isLoginForm saw the form.
     */
    private void addLoginFormSubmitHandler() {
        webView.loadUrl(
                "javascript:" +
                    "document.querySelector('form[action^=\"/account/login\"]').addEventListener('submit', function(e) {" +
                        "   var form = e.target;" +
                        "   var email = form.querySelector('input[name=\"email\"]').value;" +
                        "   var password = form.querySelector('input[name=\"password\"]').value;" +
                        "   return androidLoginFormHandler.handleFormSubmit(email, password);" +
                        "});"
            );
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void parseAuthenticationState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.evaluateJavascript("document.body.classList.contains('authenticated');", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String value) {
                    if (Boolean.parseBoolean(value)) {
                        List<String> cookies = Arrays.asList(CookieManager.getInstance().getCookie(WebViewFragment.this.url).split("; "));
                        Cookie sessionCookie = null;

                        for (final String cookie : cookies) {
                            if (cookie.contains("JSESSIONID")) {
                                sessionCookie = Cookie.parse(HttpUrl.parse(WebViewFragment.this.url), cookie);
                                break;
                            }
                        }

                        // Save the user credentials now that they are authenticated
                        saveUserCredentials(email, password);
                        if (getContext() != null) {
                            boolean notificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();

                            // Don't make request to send FCM token if previously made and the notification state has not changed
                            if (!AppSettings.hasSentFcmToken() ||
                                    notificationsEnabled != AppSettings.getNotificationState()) {
                                AppSettings.setNotificationsState(notificationsEnabled);

                                // Send the FCM token to the server given authorization now confirmed
                                sendFcmToken(email, sessionCookie);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posted to the WebView's UI thread because this runs from a ValueCallback; the values may be
     * null when no credentials were captured in this fragment.
     */
    private void saveUserCredentials(final String email, final String password) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                AppSettings.saveAccountCredentials(email, password);
            }
        });
    }

    /**
     * Falls back to the stored account email when none was captured in this fragment; the sent
     * flag is set before sendCommunicationPreferences is called.
     */
    private void sendFcmToken(final String email, final Cookie sessionCookie) {
        CommunicationPreferences communicationPrefs = (email != null) ? new CommunicationPreferences(email, sessionCookie) : new CommunicationPreferences(AppSettings.getAccountEmail(), sessionCookie);
        AppSettings.setFcmTokenSent(true);
        DataManager.sendCommunicationPreferences(communicationPrefs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setLoginFields(boolean submit) {
        String currentUrl = webView.getUrl();
        if (currentUrl == null || !isBaseHost(Uri.parse(currentUrl).getHost())) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && email != null) {
            // Values are quoted as JS string literals so they can't break out of the script
            String script = "document.querySelector('form[action^=\"/account/login\"] input[name=\"email\"]').value = " + JSONObject.quote(email) + ";";
            if (password != null) {
                script += "document.querySelector('form[action^=\"/account/login\"] input[name=\"password\"]').value = " + JSONObject.quote(password) + ";";
            }

            VoxLog.log("Setting login fields");
            webView.evaluateJavascript(script, null);

            // Submit login form now we have added user details.
            if (submit) {
                submitLogin();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void submitLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VoxLog.log("Submitting login form");
            if (email != null && password != null) {
                webView.evaluateJavascript("document.querySelector('form[action^=\"/account/login\"]').submit();", null);
                triedLogin = true;
                userChoseLogout = false;	// Reset logout as a login is now being attempted
            }
        }
    }

    /**
     * An empty URL leaves any earlier pending download in place.
     */
    private void setupDownload(final String url, final String userAgent, final String mimeType, final String contentDisposition) {
        if (!TextUtils.isEmpty(url)) {
            this.download = new Download(url, userAgent, mimeType, contentDisposition);
        }
    }

    /**
     * Needs a pending download; the file is saved in the public Downloads folder under a guessed
     * name, with a notification shown while running and after completion.
     */
    private void queueDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download.url));
        request.setMimeType(download.mimeType);
        // The cookie is taken for the download's own URL, so the request carries only the cookies
        // of the host it goes to.
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(download.url));
        request.addRequestHeader("User-Agent", download.userAgent);
        final String fileName = URLUtil.guessFileName(url, download.contentDisposition, download.mimeType);
        request.setTitle(fileName);
        request.setDescription(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, download.contentDisposition, download.mimeType));
        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        // Cleared so a later permission result, which checks for null, cannot enqueue the same
        // file twice.
        download = null;
    }

    /**
     * Holds the download listener's values between the download request and a possible permission
     * result.
     */
    private class Download {
        String url;
        String userAgent;
        String mimeType;
        String contentDisposition;

        public Download(String url, String userAgent, String mimeType, String contentDisposition) {
            this.url = url;
            this.userAgent = userAgent;
            this.mimeType = mimeType;
            this.contentDisposition = contentDisposition;
        }
    }

    private class AbandonUrlParser {
        @JavascriptInterface
        public void update(final String abandonUrl) {
            if (!TextUtils.isEmpty(abandonUrl)) {
                VoxLog.log("Abandon URL " + abandonUrl);
                WebViewFragment.this.abandonUrl = abandonUrl;
            }
        }
    }

    private class LoginFormHandler {
        @JavascriptInterface
        public void handleFormSubmit(final String emailFormInput, final String passwordFormInput) {
            boolean emailChanged = false;
            boolean passwordChanged = false;
            boolean credentialsChanged = false;

            if (WebViewFragment.this.email == null || !WebViewFragment.this.email.equals(emailFormInput)) {
                emailChanged = true;
                WebViewFragment.this.email = emailFormInput;
            }

            if (WebViewFragment.this.password == null || !WebViewFragment.this.password.equals(passwordFormInput)) {
                passwordChanged = true;
                WebViewFragment.this.password = passwordFormInput;
            }

            // Reset flag on user changing credentials
            if (emailChanged || passwordChanged) {
                credentialsChanged = true;
            }

            VoxLog.log("Handling login form submit " + credentialsChanged);

            if (credentialsChanged) {
                triedLogin = false;
            }
        }

        @JavascriptInterface
        public void isLoginForm(final boolean isLoginForm) {
            VoxLog.log("Login form present in response " + isLoginForm);
            if (isLoginForm) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewFragment.this.email = AppSettings.getAccountEmail();

                        if (triedLogin) {
                            // Already tried to login and ended up back at the login page: fill in the email only and don't submit again.
                            WebViewFragment.this.password = null;
                            WebViewFragment.this.setLoginFields(false);
                            WebViewFragment.this.addLoginFormSubmitHandler();
                        } else {
                            // User has not previously tried to login, try now.
                            WebViewFragment.this.password = AppSettings.getAccountPassword();
                            WebViewFragment.this.setLoginFields(userChoseLogout == false);
                            // triedLogin is still false here only when setLoginFields did not
                            // submit, such as after a logout or without a stored password, so the
                            // listener captures what the user types.
                            if (!triedLogin) {
                                WebViewFragment.this.addLoginFormSubmitHandler();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * On API 23+ checks the runtime grant and, if missing, requests it and returns false so the
     * result arrives in onRequestPermissionsResult; below API 23 the permission is granted at
     * install and true is returned.
     */
    private boolean hasPermissionWriteExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionWrite = getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionWrite == PackageManager.PERMISSION_GRANTED) {
                VoxLog.log("You have the permission WRITE_EXTERNAL_STORAGE");
                return true;
            } else {
                VoxLog.log("You have requested the permission WRITE_EXTERNAL_STORAGE");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                return false;
            }
        } else {
            //you dont need to worry about these stuff below api level 23
            VoxLog.log("Permission not required below API " + Build.VERSION_CODES.M);
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && download != null) {
                    queueDownload();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Download Denied (check permissions)", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
