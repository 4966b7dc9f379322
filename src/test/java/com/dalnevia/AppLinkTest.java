/*
 * Checks that AppLink.determineFrom turns a web address into a link type with an optional slug, or
 * into null when the address is not the site's. Each case goes through link, which parses the
 * string into a Uri, and assertLink, which checks the type, the slug and the kept Uri. The last
 * test depends on the base class: the stub server's address counts as the site only after onboard
 * has chosen a region.
 */
package com.dalnevia;

import android.net.Uri;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** AppLink.determineFrom: which pages of the web site are links into the app. */
public class AppLinkTest extends AppTestBase {

    @Test
    public void eachSitePathIsItsType() {
        // The slug is the path segment after the section name, and pages with no item carry a null
        // slug.
        assertLink("https://moviehouse.example/account/bookings", AppLink.Type.ACCOUNT, null);
        assertLink("https://moviehouse.example/cinemas/harbour-point", AppLink.Type.CINEMA, "harbour-point");
        assertLink("https://moviehouse.example/movies/paper-kites", AppLink.Type.MOVIE, "paper-kites");
        assertLink("https://moviehouse.example/coming-soon", AppLink.Type.COMING_SOON, null);
        assertLink("https://moviehouse.example/", AppLink.Type.WHATS_ON, null);
        assertLink("https://moviehouse.example/whats-on", AppLink.Type.WHATS_ON, null);
        // For showtimes the slug comes from the c query parameter, not from the path.
        assertLink("https://moviehouse.example/showtimes?c=palm-gardens", AppLink.Type.SHOWTIMES, "palm-gardens");
        // The query string does not stop the order path from matching, and no slug is taken from
        // it.
        assertLink("https://moviehouse.example/food-and-drinks/order?session=1", AppLink.Type.IEAT_ORDER_CREATE, null);
        assertLink("https://moviehouse.example/food-and-drinks/menu", AppLink.Type.IEAT_LANDING, null);
        assertLink("https://moviehouse.example/experiences/imax", AppLink.Type.EXPERIENCE, "imax");
    }

    @Test
    public void subdomainsArabicPrefixAndCaseAreTheSameSite() {
        assertLink("https://uae.moviehouse.example/movies/paper-kites", AppLink.Type.MOVIE, "paper-kites");
        // An upper-case host, a mixed-case section and the ar segment still give the same type and
        // slug as the plain form.
        assertLink("https://MovieHouse.example/ar/Cinemas/harbour-point", AppLink.Type.CINEMA, "harbour-point");
        assertLink("https://moviehouse.example/ar", AppLink.Type.WHATS_ON, null);
    }

    @Test
    public void foreignHostsAndUnknownPathsAreNotAppLinks() {
        // A null Uri gives null rather than an exception.
        assertNull(AppLink.determineFrom(null));
        assertNull(link("https://example.com/movies/paper-kites"));
        assertNull(link("https://notmoviehouse.example/movies/paper-kites"));
        // A host that only contains the site's name, or that has it followed by another domain, is
        // rejected.
        assertNull(link("https://moviehouse.example.evil.com/movies/paper-kites"));
        // Without a scheme the parsed Uri has no host, so it is not a link.
        assertNull(link("moviehouse.example/movies/paper-kites"));
        assertNull(link("https://moviehouse.example/offers"));
        // A section path without an item, with or without a trailing slash, is not a link.
        assertNull(link("https://moviehouse.example/movies"));
        assertNull(link("https://moviehouse.example/cinemas/"));
    }

    @Test
    public void theChosenRegionsSiteIsTheSiteToo() {
        String regionSite = server.baseUrl() + "movies/paper-kites";
        assertNull("no region chosen yet", link(regionSite));
        // Onboarding chooses the United Arab Emirates, whose region site is the stub server, so
        // the same address now matches.
        onboard();
        assertLink(regionSite, AppLink.Type.MOVIE, "paper-kites");
    }

    private static AppLink link(String url) {
        return AppLink.determineFrom(Uri.parse(url));
    }

    private static void assertLink(String url, AppLink.Type type, String slug) {
        AppLink link = link(url);
        assertNotNull(url, link);
        assertEquals(url, type, link.getType());
        assertEquals(url, slug, link.getSlug());
        // The link must hold a Uri equal to one parsed from the same string, so the address is
        // kept as given.
        assertEquals(url, Uri.parse(url), link.getUrl());
    }
}
