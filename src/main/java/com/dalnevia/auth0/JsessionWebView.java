package com.dalnevia.auth0;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.dalnevia.GenericCallback;
import com.dalnevia.auth0.models.JsessionId;
import com.dalnevia.data.RegionProvider;
import com.dalnevia.fragments.WebFragmentWebViewDelegate;
import com.dalnevia.models.Region;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VoxLog;
import com.dalnevia.web.UriHelper;

/**
 * A web view on the cinema web site that carries the user's web session: configure sets the
 * JSESSIONID cookie on the region's site. Back goes back in the page history, except inside a
 * booking or food order (not its receipt), where the delegate asks before leaving; with no history
 * left the delegate closes the page.
 */
public class JsessionWebView extends WebView {

    /**
     * What the current page is: a booking (under /booking), a food order (under /order or
     * /food-and-drinks/order, or on the food ordering site) or any other page.
     */
    public enum PageType {
        BOOKING,
        IEAT,
        GENERAL
    }

    /**
     * Any host containing this text counts as the food ordering site, subdomains included.
     */
    private static final String IEAT_HOST = "movie-theatre.example";

    private WebFragmentWebViewDelegate delegate;

    public JsessionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(@Nullable JsessionId jsessionId) {
        // Without a session id nothing is set, and the page loads without the session cookie.
        if (jsessionId == null || jsessionId.sessionId == null) {
            return;
        }

        Region region = RegionProvider.fetch(AppSettings.getLocale());
        if (region == null || region.getBaseUrl() == null) {
            VoxLog.log("No region site to set the web session cookie on");
            return;
        }

        String site = region.getBaseUrl();
        // Secure is added only for https sites, because browsers accept SameSite=None only
        // together with Secure. Example: "JSESSIONID=abc; Path=/; HttpOnly; Secure;
        // SameSite=None".
        String cookie = "JSESSIONID=" + jsessionId.sessionId + "; Path=/; HttpOnly"
                + (site.startsWith("https") ? "; Secure; SameSite=None" : "");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Lets requests made from pages on other hosts in this view still carry the cookie.
        cookieManager.setAcceptThirdPartyCookies(this, true);
        cookieManager.setCookie(site, cookie);
        // Writes the cookie to persistent storage now instead of at some later point.
        cookieManager.flush();
        VoxLog.log("Web session cookie set for " + site);
    }

    public void configure(@Nullable JsessionId jsessionId, WebFragmentWebViewDelegate delegate) {
        // The delegate is set even when configure returns early without setting a cookie.
        this.delegate = delegate;
        configure(jsessionId);
    }

    public PageType getPageType() {
        String url = getUrl();
        if (url == null) {
            return PageType.GENERAL;
        }
        Uri uri = Uri.parse(url);
        // Booking is checked first, so a booking path wins over the food order rules.
        if (UriHelper.pathStartsWith(uri, "/booking")) {
            return PageType.BOOKING;
        }
        if (UriHelper.pathStartsWith(uri, "/order")
                || UriHelper.pathStartsWith(uri, "/food-and-drinks/order")
                || (uri.getHost() != null && uri.getHost().contains(IEAT_HOST))) {
            return PageType.IEAT;
        }
        return PageType.GENERAL;
    }

    public void handleBack() {
        PageType pageType = getPageType();
        String url = getUrl();
        // A url containing "receipt" marks a finished order, so back then behaves as it does on a
        // general page.
        boolean inOrder = pageType != PageType.GENERAL && (url == null || !url.contains("receipt"));

        if (delegate != null && inOrder) {
            // The dialog pops the page itself when the user confirms; nothing more is done here.
            GenericCallback callback = new GenericCallback() {
                @Override
                public void onSuccess() { }

                @Override
                public void onFailure() { }
            };
            if (pageType == PageType.BOOKING) {
                delegate.presentBookingExitConfirmationDialog(callback);
            } else {
                delegate.presentIEatExitConfirmationDialog(callback);
            }
        } else if (canGoBack()) {
            goBack();
        } else if (delegate != null) {
            delegate.dismissFragment();
        }
    }
}
