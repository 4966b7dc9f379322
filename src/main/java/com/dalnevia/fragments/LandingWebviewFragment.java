/*
 * Hosts one web view that shows either a food-ordering landing page or a ticket-offers page,
 * chosen by the navigation argument read in onCreateView. setupWebView works out the start address
 * from the current region or a CMS page. It then installs a WebViewClient that sends some requests
 * to native screens or a login prompt, and a WebChromeClient whose 100% progress ends the
 * first-load state. A progress bar is expanded and collapsed by static animators:
 * setupProgressView builds them once the bar is measured, and onStop clears them. Each page start
 * arms a 30-second timeout on a shared handler; it shows a retry dialog unless full progress or a
 * load error cancels it first.
 */
package com.dalnevia.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.dalnevia.AppLink;
import com.dalnevia.GenericCallback;
import com.dalnevia.R;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.analytics.braze.BrazeManager;
import com.dalnevia.analytics.braze.EventName;
import com.dalnevia.auth0.AuthenticationBridge;
import com.dalnevia.auth0.Authenticator;
import com.dalnevia.auth0.JsessionWebView;
import com.dalnevia.auth0.PresentationType;
import com.dalnevia.auth0.models.JsessionId;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.data.PageProvider;
import com.dalnevia.data.RegionProvider;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.models.Page;
import com.dalnevia.models.Region;
import com.dalnevia.tealium.Key;
import com.dalnevia.tealium.Properties;
import com.dalnevia.tealium.TealiumManager;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AnimatorUtils;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DialogUtils;
import com.dalnevia.utils.VoxLog;
import com.dalnevia.web.UriHelper;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class LandingWebviewFragment extends AuthenticationFragment {

    /**
     * Selects which page the fragment loads; valueOf parses the navigation argument, so that
     * argument must be exactly IEAT or OFFERS, and toString returns the same text.
     */
    public enum ViewType {
        IEAT("IEAT"), OFFERS("OFFERS");

        private final String value;

        private ViewType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    //Consts
    private static final int TIMEOUT = 30000;
    /**
     * Appended directly to the region base URL with no separator added, so with a base ending in a
     * slash the result is that base followed by food-and-drinks.
     */
    private static final String URL_COMPONENT_ROOT = "food-and-drinks";
    /**
     * A non-redirect request for this exact path on the cinema host is cancelled in the web view
     * and presented natively instead.
     */
    private static final String URL_MENU = "/order";
    /**
     * Any path starting with this prefix, other than the summary path below, prompts for login
     * while there are no valid credentials.
     */
    private static final String OFFER_URL = "/ticket-offer";
    /**
     * Exempt from the login prompt even though it shares the offer prefix.
     */
    private static final String OFFER_LANDING_URL = "/ticket-offer/summary";
    /**
     * Identifier passed to PageProvider to find the offers CMS page for the current locale.
     */
    private static final String PAGE_ID = "ticket-offers";
    /**
     * Schemes are compared with equals, so the match is exact and case-sensitive.
     */
    private static final String TEL = "tel";
    private static final String MAILTO = "mailto";

    private ViewType viewType;
    /**
     * Kept so onStop can send the offers view back to its start page; it stays null for IEAT or
     * when no CMS page is found.
     */
    private Page offerPage;

    //Animations
    private View progressBarView;
    /**
     * Static, so these animators are shared by every instance of this fragment; setupProgressView
     * sets them and onStop sets them back to null.
     */
    private static Animator revealAnimator;
    private static Animator fadeAnimator;
    private static Animator expandAnimator;
    private static Animator collapseAnimator;
    /**
     * Also static; onStop needs this reference to unregister a listener that has not fired yet.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * These runnables read the static animators when they run, not when they are created, so they
     * play whatever animators exist at that moment.
     */
    private static Runnable collapseFadeRunnable;
    private static Runnable expandRevealRunnable;

    //Views
    private JsessionWebView webView;

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * fragment; its callback returns false, so messages go on to normal handling.
     */
    private final Handler handler = new Handler(msg -> false);
    /**
     * Set once the first page reaches 100% progress or fails with a non-404 error; after that,
     * page starts and errors no longer reveal or hide the progress bar.
     */
    private boolean isFirstLoadComplete = false;
    /**
     * Posted 30 s after each page start; removeCallbacks takes out every pending copy at once.
     */
    private final Runnable timeoutRunnable = this::presentFailedLoadDialog;
    /**
     * Replaced on each intercepted request; the previous handler's pending posts are removed
     * first, so only the latest intercept action runs.
     */
    private Handler interceptHandler = null;

    /**
     * Reads the view type before setupWebView, which branches on it, then records a screen-view
     * event for that type; IEAT also clears the bottom-nav badge and logs a landing event when a
     * context exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_webview, container, false);

        if (getArguments() != null) {
            // valueOf throws IllegalArgumentException for any name other than the two constants.
            LandingWebviewFragmentArgs args = LandingWebviewFragmentArgs.fromBundle(getArguments());
            viewType = ViewType.valueOf(args.getViewType());
        }

        setupWebView(root);

        if (viewType.equals(ViewType.IEAT)) {
            removeNotificationBadge();
            Properties properties = new Properties.Builder()
                    .add(Key.SCREEN, "food_and_drink")
                    .add(Key.APP_SECTION, "food_and_drink")
                    .add(Key.LANGUAGE, AppSettings.getLanguage())
                    .add(Key.REGION, AppSettings.getRegion())
                    .finalise();
            TealiumManager.Companion.getShared().trackView(properties);
            if (getContext() != null) {
                BrazeManager.shared().logEvent(getContext(), EventName.IEAT_LANDING_VIEW);
            }
        } else if (viewType.equals(ViewType.OFFERS)) {
            Properties properties = new Properties.Builder()
                    .add(Key.SCREEN, "offers")
                    .add(Key.APP_SECTION, "offers")
                    .add(Key.LANGUAGE, AppSettings.getLanguage())
                    .add(Key.REGION, AppSettings.getRegion())
                    .finalise();
            TealiumManager.Companion.getShared().trackView(properties);
        }

        return root;
    }

    /**
     * Drops pending intercept actions and timeouts, so that, for example, the failed-load dialog
     * cannot be posted 30 s after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (interceptHandler != null) {
            interceptHandler.removeCallbacksAndMessages(null);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Clears the badge on the food-and-drink tab, since this screen is now being shown; it does
     * nothing when detached or when the nav view is absent.
     */
    private void removeNotificationBadge() {
        if (getActivity() != null) {
            BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
            if (navView != null) {
                navView.removeBadge(R.id.bottom_navigation_menu_ieat_fragment);
            }
        }
    }

    private void setupWebView(View root) {
        webView = root.findViewById(R.id.fragment_webview);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the consent script sent through evaluateJavascript to run in
        // the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The session refresh is asynchronous: the web view receives the session id only on
        // success, possibly after the first load has begun, and a failure leaves it unconfigured.
        Authenticator.refreshSession(getContext(), new GenericCallback() {
            @Override
            public void onSuccess() {
                webView.configure(AuthenticationBridge.getJsessionId());
            }
            @Override
            public void onFailure() {
            }
        });

        // Send a custom user agent so that server can identify the difference.
        webSettings.setUserAgentString("VOX Android Application");

        // Without a region or a base URL, nothing is loaded and the failed-load dialog is shown
        // instead.
        Region currentRegion = RegionProvider.fetch(AppSettings.getLocale());

        if(currentRegion != null && currentRegion.getBaseUrl() != null) {

            // Stays empty if the matching branch finds no address, for example OFFERS with no CMS
            // page.
            String urlToLoad = "";
            if (viewType.equals(ViewType.IEAT)) {
                urlToLoad = currentRegion.getBaseUrl() + URL_COMPONENT_ROOT;
            } else if (viewType.equals(ViewType.OFFERS)) {
                //Find the cms page
                offerPage = PageProvider.fetch(AppSettings.getLocale(), PAGE_ID);
                if (offerPage != null) {
                    urlToLoad = offerPage.getUrl();
                }
            }

            // The runnables must exist before revealProgressBarView runs them; expandAnimator is
            // built only after layout, so it may still be null here and the first reveal then
            // plays only the reveal animator.
            setupProgressView(root);
            createExpandRevealRunnable();
            createCollapseFadeRunnable();
            revealProgressBarView();

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    String host = request.getUrl().getHost();
                    Uri url = request.getUrl();

                    AppLink appLink = AppLink.determineFrom(url);

                    // Account links are handed over to the activity
                    if (!request.isRedirect() && appLink != null) {
                        if (appLink.getType() == AppLink.Type.ACCOUNT) {
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    activity.getIntent().setData(url);
                                    activity.handleAppLink();
                                });
                            }
                        }
                    }

                    // The host check is a substring match, so any host containing the cinema
                    // domain qualifies; the stop and the native IEAT presentation run together on
                    // the main thread.
                    if (!request.isRedirect() && host != null && host.contains("movie-theatre.example") && UriHelper.pathEquals(url, URL_MENU)) {
                        if (interceptHandler != null) {
                            interceptHandler.removeCallbacksAndMessages(null);
                        }
                        interceptHandler = new Handler(Looper.getMainLooper());
                        interceptHandler.post(() -> {
                            view.stopLoading();

                            present(getActivity(), getContext(), url.toString(), getResources().getString(R.string.ieat_navbar_title), PresentationType.IEAT);
                        });
                    } else if (!UriHelper.pathEquals(url, OFFER_LANDING_URL) && UriHelper.pathStartsWith(url, OFFER_URL) && !Authenticator.hasValidCredentials()) {
                        // This branch applies to any host and runs only while signed out.
                        if (interceptHandler != null) {
                            interceptHandler.removeCallbacksAndMessages(null);
                        }
                        interceptHandler = new Handler(Looper.getMainLooper());
                        interceptHandler.post(() -> {
                            // Prompts only when the requested URL differs from the one the web
                            // view reports; a null current URL also skips the prompt.
                            if (view.getUrl() != null && !view.getUrl().equals(url.toString())) {

                                final String offerUrl = url.toString();

                                view.stopLoading();

                                // Login puts the offer URL and a from-offers flag into a new
                                // intent that replaces the activity's intent, then opens the
                                // account screen; Continue loads the offer URL anyway.
                                DialogUtils.showAlert(view.getContext(),
                                        true,
                                        getString(R.string.alert_authentication_required_title),
                                        getString(R.string.alert_authentication_required_message),
                                        getString(R.string.alert_authentication_login_button),
                                        getString(R.string.alert_continue),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (getActivity() != null) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("didComeFromOffers", true);
                                                    intent.putExtra("offerUrl", offerUrl);

                                                    getActivity().setIntent(intent);
                                                    ((MainActivity) getActivity()).navigateToAccount();
                                                }
                                            }
                                        }, (dialog, which) -> {
                                            if (interceptHandler != null) {
                                                interceptHandler.removeCallbacksAndMessages(null);
                                            }
                                            interceptHandler = new Handler(Looper.getMainLooper());
                                            // The reload goes through a fresh main-looper handler,
                                            // so any earlier pending intercept action is discarded
                                            // first.
                                            interceptHandler.post(() -> view.loadUrl(offerUrl));
                                        });
                            }
                        });
                    }
                    // Always the default, so intercepting only triggers side effects and never
                    // serves content.
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each page start sends consent, logs a screen event and arms another 30 s
                    // timeout; the progress bar is revealed again only before the first load
                    // completes.
                    super.onPageStarted(view, url, favicon);

                    sendConsentToWebView();

                    // Track activity
                    trackActivity();

                    if (!isFirstLoadComplete) {
                        revealProgressBarView();
                    }
                    handler.postDelayed(timeoutRunnable, TIMEOUT);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Consent is sent again once the document has finished loading.
                    sendConsentToWebView();

                    super.onPageFinished(view, url);

                    //Re-enable the view
                    webView.setEnabled(true);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                                WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // Only failures of the main document URL count; failing sub-resources are
                    // ignored.
                    if (webView.getUrl() != null && webView.getUrl()
                            .equals(request.getUrl().toString())) {
                        VoxLog.log("Failed loading (HTTP Error) " + request.getUrl());
                        // The HTTP status code is passed on, so checkError can tell a 404 from
                        // other failures.
                        checkError(request, errorResponse.getStatusCode());
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Same main-document filter as for HTTP errors.
                    if (webView.getUrl() != null && webView.getUrl()
                            .equals(request.getUrl().toString())) {
                        VoxLog.log("Failed loading (Connection Error) " + request.getUrl());
                        // Passes the WebView error code, which is negative and so can never equal
                        // 404 and always counts as a failure.
                        checkError(request, error.getErrorCode());
                    }
                }

                // On a first-load error the bar is always hidden, but only codes other than 404
                // cancel the timeout, show the retry dialog and mark the first load done. For
                // example, 500 shows the dialog, while 404 hides the bar and leaves the timeout
                // armed.
                private void checkError(WebResourceRequest request, int statusCode) {
                    if (!isFirstLoadComplete) {
                        hideProgressBarView();
                    }
                    // Ignore 404's
                    if (statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                        // Fail
                        handler.removeCallbacks(timeoutRunnable);
                        presentFailedLoadDialog();
                        isFirstLoadComplete = true;
                    }
                }

                //Use shouldOverrideUrlLoading to intercept mailto/tel links and
                //present in the apps
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    // Consent is sent before every navigation decision; mailto and tel links are
                    // handled natively and consumed by returning true, so the web view never tries
                    // to load them.
                    sendConsentToWebView();

                    Uri uri = request.getUrl();
                    String scheme = uri.getScheme();
                    if (scheme != null) {
                        if (scheme.equals(MAILTO)) {
                            handleMailTo(uri);
                            return true;
                        } else if (scheme.equals(TEL)) {
                            handlePhone(uri);
                            return true;
                        }
                    }

                    // When opening in webview return false else
                    if (uri.getHost() == null) {
                        // A URL with no host, such as a custom app scheme, is passed to an
                        // external app; if none can open it the link is dropped, and true keeps
                        // the web view from loading it.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // No app opens this scheme, so the link does nothing.
                        }
                        return true;
                    }

                    if (uri.getHost() != null) {
                        if (uri.getHost().contains("movie-theatre.example")) {
                        } else if (uri.getHost().contains("identity.group-login.example")) {
                        }
                    }

                    // Every URL with a host loads inside this web view.
                    return false;
                }
            });

            //Listen for progress updates
            //Use the onProgressChanged to get the loading percentage
            //At 100% we can remove the loading view
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    super.onProgressChanged(webView, newProgress);
                    // Only 100 matters: the first time it hides the bar, and each time it marks
                    // the first load done and cancels all pending timeouts, which is what normally
                    // stops the failure dialog.
                    if (newProgress == 100) {
                        if (!isFirstLoadComplete) {
                            hideProgressBarView();
                        }
                        isFirstLoadComplete = true;
                        handler.removeCallbacks(timeoutRunnable);
                    }
                }
            });

            // Casting to MainActivity throws ClassCastException under any other host activity.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                AppLink appLink = activity.getAppLink();
                // A pending order-create app link opens directly in native presentation and is
                // consumed instead of loading the start page; app links of any other type are left
                // in place.
                if (appLink != null && appLink.getType() == AppLink.Type.IEAT_ORDER_CREATE) {
                    present(getActivity(), getContext(), appLink.getUrl().toString(), getResources().getString(R.string.ieat_navbar_title), PresentationType.IEAT);
                    activity.removeAppLink();
                } else {
                    webView.loadUrl(urlToLoad);
                }
            } else {
                // Without an activity, the start page is loaded directly.
                webView.loadUrl(urlToLoad);
            }
        }
        else {
            // Reached only when the region or its base URL is missing.
            presentFailedLoadDialog();
        }
    }

    /**
     * Removes the layout listener if it has not fired yet, sends the offers view back to its start
     * URL, and clears the static animators; until setupProgressView runs again, the runnables play
     * empty sets.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (globalLayoutListener != null) {
            if (progressBarView != null) {
                if (progressBarView.getViewTreeObserver() != null) {
                    progressBarView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
            }
        }

        // Only OFFERS resets on stop, so a later return shows the offers start page rather than a
        // deeper page.
        if (viewType.equals(ViewType.OFFERS)) {
            if (offerPage != null) {
                webView.loadUrl(offerPage.getUrl());
            }
        }


        progressBarView = null;
        revealAnimator = null;
        fadeAnimator = null;
        expandAnimator = null;
        collapseAnimator = null;
        globalLayoutListener = null;
    }

    /**
     * An offer URL held by the activity is loaded once and then cleared; the bottom navigation is
     * shown on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if(activity.getOfferUrl() != null) {
                webView.loadUrl(activity.getOfferUrl());
                activity.removeOfferUrl();
            }
            activity.displayBottomNav();
        }
    }

    /**
     * A bare mailto: data URI keeps SENDTO matched to email apps; the parsed recipient, cc,
     * subject and body travel as extras, and cc is left null when the link has none.
     */
    private void handleMailTo(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        MailTo mailTo = MailTo.parse(uri.toString());
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());

        startActivity(intent);
    }

    /**
     * A new headless consent SDK instance is built on each call, and its consent script runs in
     * the current page with no result callback.
     */
    private void sendConsentToWebView() {
        OTPublishersHeadlessSDK otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(webView.getContext());
        String otConsentJS = otPublishersHeadlessSDK.getOTConsentJSForWebView();
        webView.evaluateJavascript("javascript:" + otConsentJS, null);
    }

    /**
     * Opens the dialer only when the device reports a phone type; a device with no telephony logs
     * the link and ignores it.
     */
    private void handlePhone(Uri uri) {
        if (getActivity() != null) {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                startActivity(new Intent(Intent.ACTION_DIAL, uri));
            } else {
                VoxLog.log("Ignoring as no telephony service is available");
            }
        }
    }

    //region Animations
    private static void createCollapseFadeRunnable() {
        // Plays collapse and fade together, because play without with or after starts them at the
        // same time; any animator that is still null is skipped.
        collapseFadeRunnable = () -> {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            if (collapseAnimator != null) {
                animatorSet.play(collapseAnimator);
            }
            if (fadeAnimator != null) {
                animatorSet.play(fadeAnimator);
            }
            animatorSet.start();
        };
    }

    private static void createExpandRevealRunnable() {
        // Plays expand and reveal together, skipping any animator not yet built.
        expandRevealRunnable = () -> {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            if (expandAnimator != null) {
                animatorSet.play(expandAnimator);
            }
            if (revealAnimator != null) {
                animatorSet.play(revealAnimator);
            }
            animatorSet.start();
        };
    }

    private void setupProgressView(View view) {
        progressBarView = view.findViewById(R.id.webview_progress_bar_view);
        // Reveal and fade do not depend on size, so they are built immediately; expand and
        // collapse must wait for the measured height.
        revealAnimator = AnimatorUtils.buildRevealAnimator(progressBarView);
        fadeAnimator = AnimatorUtils.buildFadeAnimator(progressBarView);

        // Listen for the view to measure itself then setup the hiding and showing animations then
        // remove the layout listener and set view height to 0
        if (progressBarView != null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (progressBarView != null) {
                        int measuredHeight = progressBarView.getHeight();
                        expandAnimator = AnimatorUtils.buildExpandAnimator(progressBarView, 0, measuredHeight);
                        collapseAnimator = AnimatorUtils.buildCollapseAnimator(progressBarView, measuredHeight, 0);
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
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // runOnUiThread runs at once when already on the main thread and posts otherwise;
            // nothing happens once the fragment is detached.
            fragmentActivity.runOnUiThread(expandRevealRunnable);
        }
    }

    private void hideProgressBarView() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.runOnUiThread(collapseFadeRunnable);
        }
    }
    //endregion

    //region Dialogs
    private void presentFailedLoadDialog() {
        // isAdded guards getString, and both buttons check it again because the fragment may be
        // removed while the dialog is open; an IllegalStateException raised while showing is
        // logged and reported, not thrown.
        if (isAdded()) {
            try {
                DialogUtils.showAlert(getContext(),
                        false,
                        getString(R.string.alert_failed_network_title),
                        getString(R.string.alert_failed_network_message),
                        getString(R.string.alert_retry),
                        getString(R.string.alert_cancel),
                        (dialog, which) -> {
                            if (isAdded()) {
                                // Retry reloads whatever URL the web view currently reports, with
                                // the extra headers.
                                reloadUrl(webView);
                            }
                        },
                        (dialog, which) -> {
                            if (isAdded()) {
                                dialog.dismiss();
                                if (getActivity() != null) {
                                    NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                                    // Cancel leaves this screen by popping the main navigation
                                    // back stack.
                                    navController.popBackStack();
                                }
                            }
                        });

            } catch (IllegalStateException e) {
                VoxLog.exceptionLog(e);
                CrashManager.Companion.getSharedCrashManager().logCrash(e);
            }
        }
    }
    //endregion

    //region Loading helpers
    private static void reloadUrl(WebView webView) {
        if (webView != null) {
            // A null web view is ignored here, and a null or empty URL is ignored by loadUrl.
            loadUrl(webView, webView.getUrl());
        }
    }

    private static void loadUrl(WebView webView, String url) {
        if (webView != null && url != null && !url.isEmpty()) {
            VoxLog.log("Loading URL " + url);
            // Headers from DataManager go with this load, unlike the plain loadUrl calls elsewhere
            // in the fragment.
            webView.loadUrl(url, DataManager.getHeaders());
        }
    }
    //endregion

    //region Analytics
    private void trackActivity() {
        // Fires a screen-loaded event with a fixed title on every page start, whichever the view
        // type; any failure is reported as a crash instead of thrown.
        try {
            JSONObject params = new JSONObject();
            params.put("screen_title", "I-Eat webview");
            AnalyticsEvent.track(null, getContext(), "VOX_Screen_Loaded", params);
        } catch (Exception exception) {
            CrashManager.Companion.getSharedCrashManager().logCrash(exception);
        }
    }
    //endregion

    @Override
    public void display(String url, String title, JsessionId jsessionId) {
        // If another screen is on top, it pops back to the landing destination first, keeping it
        // because inclusive is false, so the action is resolved from the landing screen.
        LandingWebviewFragmentDirections.ActionLandingFragmentToWebFragment action = LandingWebviewFragmentDirections.actionLandingFragmentToWebFragment(title, url, jsessionId);
        if (getActivity() != null) {
            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            NavDestination destination = navController.getCurrentDestination();
            if (destination != null && destination.getId() != R.id.bottom_navigation_menu_ieat_fragment) {
                navController.popBackStack(R.id.bottom_navigation_menu_ieat_fragment, false);
            }
            navController.navigate(action);
        }
    }

    @Override
    public void displayPreLogin() {
        if (getActivity() != null) {
            // Follows the same pop-then-navigate steps as display, passing true to the pre-login
            // container.
            LandingWebviewFragmentDirections.ActionLandingToPreLoginContainerFragment action = LandingWebviewFragmentDirections.actionLandingToPreLoginContainerFragment(true);
            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() != R.id.bottom_navigation_menu_ieat_fragment) {
                navController.popBackStack(R.id.bottom_navigation_menu_ieat_fragment, false);
            }
            navController.navigate(action);
        }
    }
}
