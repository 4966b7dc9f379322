package com.dalnevia;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.dalnevia.data.RegionProvider;
import com.dalnevia.models.Region;
import com.dalnevia.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A link into the app: a page of the cinema web site that has a screen of its own. The site is
 * moviehouse.example (and its subdomains) or the host of the current region's base url; an
 * Arabic "/ar" prefix is ignored. Paths:
 * <pre>
 *   /account[/...]                 ACCOUNT            (the page is loaded in the account tab)
 *   /cinemas/{slug}                CINEMA
 *   /movies/{slug}                 MOVIE              (a movie, or a collection of movies)
 *   /coming-soon                   COMING_SOON
 *   /, /whats-on                   WHATS_ON
 *   /showtimes[?c={cinema slug}]   SHOWTIMES
 *   /food-and-drinks/order[...]    IEAT_ORDER_CREATE  (the order page is opened)
 *   /food-and-drinks[/...]         IEAT_LANDING
 *   /experiences[/{slug}]          EXPERIENCE         (the page is opened in settings)
 * </pre>
 * Anything else is not an app link.
 */
public class AppLink {

    public enum Type {
        ACCOUNT,
        CINEMA,
        COMING_SOON,
        IEAT_LANDING,
        IEAT_ORDER_CREATE,
        MOVIE,
        WHATS_ON,
        EXPERIENCE,
        SHOWTIMES
    }

    private static final String SITE_HOST = "moviehouse.example";

    private final Type type;
    private final String slug;
    private final Uri url;

    public AppLink(Type type) {
        this(type, null, null);
    }

    private AppLink(Type type, String slug, Uri url) {
        this.type = type;
        this.slug = slug;
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    @Nullable
    public String getSlug() {
        return slug;
    }

    @Nullable
    public Uri getUrl() {
        return url;
    }

    /**
     * The link the uri is, or null when it is not one.
     */
    public static AppLink determineFrom(Uri uri) {
        // A null uri, a uri without a host or a host outside the site gives no link.
        if (uri == null || uri.getHost() == null || !isSiteHost(uri.getHost())) {
            return null;
        }

        List<String> segments = new ArrayList<>(uri.getPathSegments());
        // The "ar" prefix matches in any case. "/ar" on its own counts as the empty path and gives
        // WHATS_ON.
        if (!segments.isEmpty() && segments.get(0).equalsIgnoreCase("ar")) {
            segments.remove(0);
        }

        if (segments.isEmpty()) {
            return new AppLink(Type.WHATS_ON, null, uri);
        }

        // Only the first segment is compared without case; the slug keeps its case.
        String first = segments.get(0).toLowerCase(Locale.ROOT);
        String second = segments.size() > 1 ? segments.get(1) : null;

        switch (first) {
            case "account":
                return new AppLink(Type.ACCOUNT, null, uri);
            case "cinemas":
                // "/cinemas" without a slug is not a link; the same applies to "/movies" below.
                return second != null ? new AppLink(Type.CINEMA, second, uri) : null;
            case "movies":
                return second != null ? new AppLink(Type.MOVIE, second, uri) : null;
            case "coming-soon":
                return new AppLink(Type.COMING_SOON, null, uri);
            case "whats-on":
                return new AppLink(Type.WHATS_ON, null, uri);
            case "showtimes":
                // The slug is the cinema slug from ?c=, or null when the parameter is absent.
                return new AppLink(Type.SHOWTIMES, uri.getQueryParameter("c"), uri);
            case "food-and-drinks":
                // The comparison is null-safe, so "/food-and-drinks" alone is the landing page.
                // "/food-and-drinks/order/x" opens the order page.
                return "order".equalsIgnoreCase(second)
                        ? new AppLink(Type.IEAT_ORDER_CREATE, null, uri)
                        : new AppLink(Type.IEAT_LANDING, null, uri);
            case "experiences":
                // The slug is null for "/experiences" without a further segment.
                return new AppLink(Type.EXPERIENCE, second, uri);
            default:
                return null;
        }
    }

    private static boolean isSiteHost(String host) {
        String lower = host.toLowerCase(Locale.ROOT);
        if (lower.equals(SITE_HOST) || lower.endsWith("." + SITE_HOST)) {
            return true;
        }
        // The region's web site, wherever it is served from.
        Region region = RegionProvider.fetch(AppSettings.getLocale());
        // With no region, or a region without a base url, only the site host counts.
        if (region != null && region.getBaseUrl() != null) {
            String regionHost = Uri.parse(region.getBaseUrl()).getHost();
            return regionHost != null && regionHost.equalsIgnoreCase(host);
        }
        return false;
    }
}
