/*
 * Robolectric UI tests that start the app signed out (start) or signed in (startSignedIn) and
 * drive it through the phone helper. Views are tapped by resource name or visible text. The tests
 * then check the navigation destination, the last URL loaded into one of two web views, dialogs,
 * started intents, queued downloads, and the sessions held by the stub server. The helpers at the
 * end read web view state through Robolectric shadows: fragment_webview for the tab landing pages,
 * and fragment_web_jsession_web_view for the account, booking and FAQ pages.
 */
package com.dalnevia;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dalnevia.auth0.AuthenticationBridge;
import com.dalnevia.utils.AppSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13-15: the Offers and Food tabs, the Account tab, and booking in the web view. */
public class AccountAndWebTest extends AppTestBase {

    @Test
    public void accountTabSignedOutOffersLoginWithoutGuestAndSignsIn() {
        start();
        phone.tap("bottom_navigation_menu_account_fragment");
        assertEquals("bottom_navigation_menu_account_fragment", phone.destination());
        assertTrue(phone.screen().toString(), shows("Log In or Sign Up"));
        // The guest choice is absent on the account tab, although the booking flow below does
        // offer guestButton.
        assertFalse(shows("Continue as Guest"));

        phone.tap("loginButton");
        assertEquals("bottom_navigation_menu_account_fragment", phone.destination());
        assertFalse(shows("Log In or Sign Up"));
        assertEquals("https://ae.moviehouse.example/account", webUrl());
        // The JSESSIONID the app holds must be one that the stub server handed out, which ties the
        // loaded account page to a real server session.
        assertTrue(server.webSessions().contains(AuthenticationBridge.getJsessionId().sessionId));
    }

    @Test
    public void offersTabLoadsTheOffersPage() {
        start();
        phone.tap("bottom_navigation_menu_offers_fragment");
        // The offers address is compared as a full literal, whereas the food page below is built
        // from server.baseUrl().
        assertEquals("https://ae.moviehouse.example/offers", landingUrl());
    }

    @Test
    public void foodTabLoadsTheFoodPageAndClearsTheUpcomingOrderBadge() {
        startSignedIn();
        BottomNavigationView tabs = (BottomNavigationView) phone.find("nav_view");
        int food = phone.id("bottom_navigation_menu_ieat_fragment");
        // The badge must be present before the tab is tapped; otherwise the assertNull below would
        // pass without proving that anything was cleared.
        assertNotNull("badge for the stub's order starting in 20 minutes", tabs.getBadge(food));

        phone.tap("bottom_navigation_menu_ieat_fragment");
        assertEquals(server.baseUrl() + "food-and-drinks", landingUrl());
        assertNull(tabs.getBadge(food));
    }

    @Test
    public void offerNeedingSignInOpensTheAccountTabAndLinksStillOpenAfterwards() {
        start();
        phone.tap("bottom_navigation_menu_offers_fragment");
        // The offers page opens a ticket offer while signed out.
        WebView page = (WebView) phone.find("fragment_webview");
        // Calls the web view client's interceptor directly, as the web view would for a page
        // request, and settle gives the app time to act on it before "Log In" is tapped.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, request("https://ae.moviehouse.example/ticket-offer/two-for-one"));
        phone.settle(500);
        phone.tap("Log In");
        assertEquals("bottom_navigation_menu_account_fragment", phone.destination());

        // After the sign-in detour, opening a movie from the movies tab checks that navigation
        // still works.
        phone.tap("bottom_navigation_menu_movies_fragment");
        phone.tap("Starfall Rangers, now showing");
        assertEquals("movieFragment", phone.destination());
    }

    @Test
    public void accountTabSignedInLoadsTheAccountPageWithTheWebSession() {
        startSignedIn();
        phone.tap("bottom_navigation_menu_account_fragment");
        assertFalse(shows("Log In or Sign Up"));
        assertEquals("https://ae.moviehouse.example/account", webUrl());
        String session = AuthenticationBridge.getJsessionId().sessionId;
        assertTrue(server.webSessions().contains(session));
        String cookie = CookieManager.getInstance().getCookie(server.baseUrl());
        // The null check comes first so that a missing cookie fails the assertion instead of
        // throwing; the message prints the cookie and the session to help diagnosis.
        assertTrue(cookie + " " + session, cookie != null && cookie.contains("JSESSIONID=" + session));
    }

    @Test
    public void bookingPageLoadsWithTheAppHeadersAndAsksBeforeLeaving() {
        start();
        phone.menu("action_bar_countdown_button");
        phone.tap("countdown_row");
        phone.tap("guestButton");
        assertEquals("navigation_webFragment", phone.destination());
        // Only the prefix is fixed; the rest of the booking URL varies.
        assertTrue(webUrl(), webUrl().startsWith("https://ae.moviehouse.example/booking/101-"));
        Map<String, String> headers = shadowOf((WebView) phone.find("fragment_web_jsession_web_view")).getLastAdditionalHttpHeaders();
        // The header must match the identifier stored in AppSettings, while only the presence of
        // the other two headers is checked.
        assertEquals(AppSettings.getDeviceIdentifier(), headers.get("Device-Identifier"));
        assertTrue(headers.toString(), headers.containsKey("Application-Name") && headers.containsKey("X-acf-sensor-data"));

        // The first back press is cancelled and must leave the booking in place; only the second
        // press, confirmed with Yes, returns to countdownFragment.
        phone.back();
        assertTrue(phone.dialogTexts().contains("Leave Booking?"));
        phone.tap("Cancel");
        assertEquals("navigation_webFragment", phone.destination());
        phone.back();
        phone.tap("Yes");
        assertEquals("countdownFragment", phone.destination());
    }

    @Test
    public void pageOutsideABookingClosesWithoutAsking() {
        start();
        phone.menu("action_bar_settings_button");
        phone.tap("FAQs");
        assertEquals("navigation_webFragment", phone.destination());
        phone.back();
        // A null dialog proves that leaving a non-booking page asks nothing.
        assertNull(phone.dialog());
        assertEquals("generalFragment", phone.destination());
    }

    @Test
    public void foodPageMailLinkOpensOneMailToItsRecipients() {
        start();
        phone.tap("bottom_navigation_menu_ieat_fragment");
        assertTrue(tapLink((WebView) phone.find("fragment_webview"), "mailto:food@moviehouse.example?cc=care@moviehouse.example"));
        assertMail(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A second null intent proves the mail link started exactly one activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webPageSmsLinkStaysAndMailLinkOpensMailToItsRecipients() {
        start();
        phone.menu("action_bar_settings_button");
        phone.tap("FAQs");
        WebView page = (WebView) phone.find("fragment_web_jsession_web_view");
        // false means the web view keeps the sms link itself, so no app is started.
        assertFalse(tapLink(page, "sms:+97145550100"));
        assertTrue(tapLink(page, "mailto:food@moviehouse.example?cc=care@moviehouse.example"));
        assertMail(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webPageDownloadIsQueued() {
        start();
        phone.menu("action_bar_settings_button");
        phone.tap("FAQs");
        WebView page = (WebView) phone.find("fragment_web_jsession_web_view");
        CookieManager.getInstance().setCookie(server.baseUrl(), "JSESSIONID=page");
        shadowOf(page).getDownloadListener().onDownloadStart(server.baseUrl() + "faq.pdf", "Mozilla/5.0",
                "attachment; filename=faq.pdf", "application/pdf", 1024);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Download ids rise by one. If the app's request got id 1, the probe gets 2, and the
        // other-host download below gets 3, which is why probe - 1 and probe + 1 are read.
        long probe = downloads.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl()))); // the ids go on from the app's
        assertTrue(shadowOf(shadowOf(downloads).getRequest(probe - 1)).getRequestHeaders().toString().contains("JSESSIONID=page"));
        // A file on another host gets none of the page's cookies.
        shadowOf(page).getDownloadListener().onDownloadStart("https://files.example/menu.pdf", "Mozilla/5.0",
                "attachment; filename=menu.pdf", "application/pdf", 1024);
        assertFalse(shadowOf(shadowOf(downloads).getRequest(probe + 1)).getRequestHeaders().toString().contains("JSESSIONID"));
    }

    @Test
    public void webPageReloadedAfterTheSessionWindowCanBeUsed() {
        start();
        phone.menu("action_bar_settings_button");
        phone.tap("FAQs");
        WebView page = (WebView) phone.find("fragment_web_jsession_web_view");
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        phone.home();
        // The web page measures its age on the real clock, not the phone's: it went away half an hour ago.
        AppSettings.setApplicationBackgrounded(System.currentTimeMillis() / 1000 - 1800);
        phone.reopen();
        assertTrue(page.isEnabled());
    }

    /**
     * Returns true when the app took over the URL, and false when the web view loads it itself.
     */
    private static boolean tapLink(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(url));
    }

    /** A main-frame GET of the URL that the user's tap started. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Checks that the mailto address went into the To field and its ?cc= address into the CC field
     * of an ACTION_SENDTO intent; a null intent fails here with an exception.
     */
    private static void assertMail(Intent mail) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"food@moviehouse.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"care@moviehouse.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
    }

    /**
     * Reads the last URL handed to loadUrl on the session web view, not any page it was redirected
     * to.
     */
    private String webUrl() {
        return shadowOf((WebView) phone.find("fragment_web_jsession_web_view")).getLastLoadedUrl();
    }

    private String landingUrl() {
        return shadowOf((WebView) phone.find("fragment_webview")).getLastLoadedUrl();
    }

    /**
     * A substring match on the screen dump, so partial text counts as shown.
     */
    private boolean shows(String text) {
        return phone.screen().contains(text);
    }
}
