/*
 * Sends each analytics event to up to three sinks. When an Adjust token is given, the JSON payload
 * is flattened into Adjust partner parameters, with an "items" array spread into indexed keys.
 * When a context is given, the payload is converted to a Bundle and logged through the vendor's
 * default analytics, and in production builds a few event names are also forwarded to Facebook as
 * standard events. Revenue events take a separate path that reads total, currency and transaction
 * id into an Adjust revenue event. Event names, bundle keys and Adjust tokens are kept as
 * constants here, and the Facebook logger is created lazily and cached.
 */
package com.dalnevia.utils;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dalnevia.Application;
import com.dalnevia.VendorEnvironment;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.data.FirebaseTrackingProvider;

import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsEvent {
    /**
     * With no data, the Adjust event carries no parameters and the default analytics receives
     * Bundle.EMPTY.
     */
    public static void track(AdjustEventToken adjustEventToken, Context context, String eventName) {
        track(adjustEventToken, context, eventName, null);
    }

    /**
     * The name is used directly as the Adjust token. eventData must not be null, because its keys
     * are read at once.
     */
    public static void trackAdjustBridgeEvent(String eventName, JSONObject eventData) {
        AdjustEvent event = new AdjustEvent(eventName);
        eventData.keys().forEachRemaining(key -> {
            try {
                // Only string values become partner parameters. Numbers, booleans and nested
                // objects are skipped silently.
                if (eventData.has(key) && eventData.get(key) instanceof String) {
                    event.addPartnerParameter(key, eventData.getString(key));
                }
            } catch (Exception e) {
                // A key that fails is logged and skipped, and the remaining keys are still
                // processed.
                VoxLog.log("Could not unwrap Adjust callback parameters");
            }
        });
        Adjust.trackEvent(event);
        VoxLog.log(String.format("Adjust event : %s", event));
    }

    /**
     * Sends analytics event
     *
     * @param adjustEventToken adjust event for no-amount use case
     * @param context          context
     * @param eventName        event name
     * @param eventData        data
     */
    public static void track(AdjustEventToken adjustEventToken, Context context, String eventName, JSONObject eventData) {
        // The Adjust part and the context part are independent, so a null token still sends to the
        // other sinks and a null context still sends to Adjust.
        if (adjustEventToken != null) {
            AdjustEvent event = new AdjustEvent(adjustEventToken.code);
            if (eventData != null) {
                eventData.keys().forEachRemaining(key -> {
                    try {
                        if (eventData.has(key) && !key.equals("items")) {
                            // A value that getString cannot read throws, and the outer catch below
                            // logs it and moves on to the next key.
                            event.addPartnerParameter(key, eventData.getString(key));
                        } else if (key.equals("items")) {
                            // Each item's fields become item_<index>_<field>. For example, items
                            // [{"id":"a"},{"id":"b"}] yield item_0_id=a and item_1_id=b. If
                            // "items" is not an array, getJSONArray throws and the whole key is
                            // skipped.
                            JSONArray items = eventData.getJSONArray(key);
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                // Copied into a local because the lambda below needs an
                                // effectively final index.
                                int itemIndex = i;
                                item.keys().forEachRemaining(it -> {
                                    try {
                                        if (item.has(it)) {
                                            event.addPartnerParameter(
                                                    String.format("item_%s_%s", itemIndex, it),
                                                    item.getString(it)
                                            );
                                        }
                                    } catch (Exception e) {
                                        // A failing field only logs a crash, and the other fields
                                        // of the item still get added.
                                        CrashManager.Companion.getSharedCrashManager().logCrash(e);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        CrashManager.Companion.getSharedCrashManager().logCrash(e);
                        VoxLog.log("Could not unwrap Adjust callback parameters");
                    }
                });
            }
            Adjust.trackEvent(event);
            // Logs the readable event name rather than the token.
            VoxLog.log(String.format("Adjust event : %s", eventName));
        }
        if (context != null) {
            // The same Bundle goes to both the default analytics and Facebook, so both see
            // identical parameters.
            Bundle bundle = (eventData != null)
                    ? BundleConverter.bundleFromJson(eventData.toString())
                    : Bundle.EMPTY;
            // When the vendor environment offers no default analytics, the Optional is empty and
            // nothing is logged there.
            VendorEnvironment.getInstance().defaultAnalytics(context)
                    .ifPresent(analytics -> analytics.logEvent(context, eventName, bundle));
            VoxLog.log(String.format("Firebase event : %s:: %s", eventName, eventData));

            //If we are in production then send events to facebook as well
            if (Application.BUILD_TYPE.isProduction()) {
                // Only three event names have a Facebook equivalent, and all others map to null
                // and are not sent.
                String key = facebookEventKey(eventName);
                if (key != null) {
                    facebook(context).ifPresent(appEventsLogger -> {
                        appEventsLogger.logEvent(key, bundle);
                    });
                }
            }
        }
    }

    /**
     * Goes only to the default analytics, with a ready-made Bundle, and skips Adjust and Facebook.
     */
    public static void track(Context context, FirebaseTrackingProvider.Key key, Bundle bundle) {
        VendorEnvironment
                .getInstance()
                .defaultAnalytics(context)
                .ifPresent(it -> it.logEvent(context, key.value, bundle));
    }

    /**
     * Sends revenue event to Adjust
     *
     * @param eventName event name
     * @param eventData event data
     */
    public static void trackRevenue(String eventName, JSONObject eventData) {
        // Only "purchase" is mapped to a token: upper-cased it becomes "PURCHASE", valueOf finds
        // that constant, and its code replaces the name. Any other name is used as the token as
        // given.
        if (eventName.equals("purchase")) {
            eventName = AdjustEventToken.valueOf(eventName.toUpperCase()).code;
        }
        AdjustEvent event = new AdjustEvent(eventName);

        // Revenue is set only when both keys exist. Otherwise the event is sent bare, without
        // revenue or parameters. Double.parseDouble throws on a non-numeric total, and nothing
        // here catches it.
        if (eventData.has("total") && eventData.has("currency")) {
            String total = eventData.optString("total", "0");
            String currency = eventData.optString("currency", "AED");
            event.setRevenue(Double.parseDouble(total), currency);
            if (eventData.has("transaction_id"))
                event.setOrderId(eventData.optString("transaction_id"));

            // Every string value, including total, currency and transaction_id, is added both as a
            // callback and as a partner parameter.
            eventData.keys().forEachRemaining(key -> {
                try {
                    if (eventData.has(key) && eventData.get(key) instanceof String) {
                        event.addCallbackParameter(key, eventData.getString(key));
                        event.addPartnerParameter(key, eventData.getString(key));
                    }
                } catch (Exception e) {
                    VoxLog.log("Could not unwrap Adjust callback parameters");
                }
            });
        }
        Adjust.trackEvent(event);
        VoxLog.log(String.format("Adjust event : %s", event));
    }

    /**
     * Sets the consent for analytics
     *
     * @param context context
     */
    public static void setConsent(Context context) {
        VendorEnvironment.getInstance().defaultAnalytics(context).ifPresent(it -> it.setConsent(context));
    }

    /**
     * Sets the user property
     *
     * @param userProperty user property
     */
    public static void setUserProperty(Context context, UserProperty userProperty) {
        // A null context or property makes this a no-op.
        if (context != null && userProperty != null) {
            VendorEnvironment.getInstance().defaultAnalytics(context)
                    .ifPresent(it -> it.setUserProperty(context, userProperty));
        }
    }

    /**
     * Interface fields are implicitly static final compile-time constants, which lets
     * facebookEventKey use them as switch case labels.
     */
    public interface EventKey {
        String countrySelected = "VOX_Country_Selected", localNotificationOpened = "local_notification_opened",
                movieTabClicked = "VOX_Movies_Tab_Clicked", screenLoaded = "VOX_Screen_Loaded",
                searchStarted = "VOX_Search_Initiated", filtersCleared = "VOX_Filters_Cleared", filtersApplied = "VOX_Filters_Applied",
                filtersCancelled = "VOX_Filters_Cancelled", cinemaChanged = "VOX_Selected_Cinema_Changed",
                cinemaSelected = "VOX_Prefered_Cinema_Selected",
                linkClicked = "VOX_Link_Clicked", navTabClicked = "VOX_Navigation_Tab_Clicked", movieShared = "VOX_Movie_Shared",
                showtimeClicked = "VOX_Showtime_Clicked", movieInfoClicked = "VOX_Movie_Information_Icon_Clicked",
                trailerPlayed = "VOX_Trailer_played", appBackground = "VOX_Application_Backgrounded", appInstalled = "VOX_Application_Installed",
                appUpdated = "VOX_Application_Updated", appOpened = "VOX_Application_Opened", prepareNowPressed = "VOX_Prepare_Now_Pressed",
                prepareNowShown = "VOX_Prepare_Now_Shown",
                carouselSelected = "vox_carousel_selected", selectExperience = "vox_select_experience",
                authenticatedFromOffers = "vox_authenticated_from_offers",
                movieCollectionSelected = "vox_movie_collection_selected",
                didSelectOrderedMovie = "vox_ordered_movie_selected";

    }

    /**
     * Parameter names used in the bundles that go with the events above.
     */
    public interface EventBundleKey {
        String personalised = "personalised", carouselSlot = "carousel_slot",
                country = "country_name", device = "device",
                localNotificationType = "local_notification_type", query = "query", currentCinemaName = "current_cinema_name",
                previousCinemaName = "previous_cinema_name", linkTitle = "link_title", screenTitle = "screen_title",
                tabTitle = "tab_title", experience = "experience", versionUpdate = "version_updated_to",
                searchCount = "result_count", movieTitle = "movie_title", movieClassification = "movie_classification",
                movieLanguage = "movie_language", movieRating = "movie_rating", movieOrder = "movie_order",
                movieGenre = "movie_genre", movieExperience = "movie_experience", movieCast = "movie_cast",
                movieTrailerUrl = "movie_trailer_url",

                showVenue = "show_venue", showTime = "show_time", showDate = "show_date";
    }

    /**
     * Each constant carries its Adjust token in code. track reads it for token-based events, and
     * trackRevenue finds PURCHASE by name.
     */
    public enum AdjustEventToken {

        APPLICATION_BACKGROUNDED("33a3dh"),
        APPLICATION_CLOSED("hpt09a"),
        APPLICATION_OPENED("xy2ko5"),

        SETUP_REGION_SELECTED("i38n4f"),
        MOVIE_TAB_SELECTED("g3vl2v"),

        SETUP_PREFERRED_CINEMA_SELECTED("3zc3qa"),
        SEARCH_INITIATED("pqlgep"),
        CINEMA_SELECTED("7bcgqt"),
        SESSION_SELECTED("cyyuns"),

        TRAILER_PLAYED("fumkaq"),

        PURCHASE("l1sw2l"),

        SELECT_EXPERIENCE("n1xrpp"),

        VIEW_ITEM("2y503q"),

        VIEW_ITEM_LIST("ij52yk"),

        SELECT_SLOT("qah7q7"),

        SELECT_ITEM("imv95i"),

        MEMBERSHIP_CHECKOUT("uh7w44");

        final String code;

        AdjustEventToken(String code) {
            this.code = code;
        }
    }

    /**
     * Shared by all calls. The logger is built once, on the first call with a non-null context.
     */
    private static Optional<AppEventsLogger> facebookEventsLogger = Optional.empty();

    private static Optional<AppEventsLogger> facebook(Context context) {
        // With a null context and no cached logger, this returns an empty Optional and nothing is
        // sent to Facebook.
        if (context != null && !facebookEventsLogger.isPresent()) {
            facebookEventsLogger = Optional.of(AppEventsLogger.newLogger(context));
        }
        return facebookEventsLogger;
    }

    /**
     * A null eventName would throw, because a switch on a String dereferences it. The three names
     * map to Facebook's viewed-content, added-to-cart and searched events.
     */
    private static String facebookEventKey(String eventName) {
        switch (eventName) {
            case EventKey.movieInfoClicked:
                return AppEventsConstants.EVENT_NAME_VIEWED_CONTENT;
            case EventKey.showtimeClicked:
                return AppEventsConstants.EVENT_NAME_ADDED_TO_CART;
            case EventKey.searchStarted:
                return AppEventsConstants.EVENT_NAME_SEARCHED;
            default:
                return null;
        }

    }

}
