package com.dalnevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnevia.Application;
import com.dalnevia.Language;
import com.dalnevia.models.Message;
import com.dalnevia.models.Region;
import com.dalnevia.models.ViewedMessage;
import com.dalnevia.models.ViewedMessages;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.models.cinema.CinemaSelectorModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The app's persistent settings, kept in the application's shared preferences.
 */
public class AppSettings {

    /**
     * Sessions before this hour (00:00 to 03:59) belong to the previous day's programme.
     */
    public static final int MIDNIGHT_HOUR_OFFSET = 4;

    /**
     * The API root used while no region base URL is stored (first run and setup).
     */
    private static final String DEFAULT_API_URL = "https://api.cinema.example/api/";

    /**
     * The Auth0 domain that signs users in.
     */
    private static final String DEFAULT_AUTH0_DOMAIN = "identity.group-login.example";

    /**
     * Changing any key name leaves the value stored under the old name behind on existing
     * installs.
     */
    private static final String PREFERENCES_NAME = "com.dalnevia.settings";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_REGION = "region";
    private static final String KEY_REGION_BASE_URL = "regionBaseUrl";
    private static final String KEY_DEFAULT_API_URL = "defaultApiUrl";
    private static final String KEY_AUTH0_DOMAIN = "auth0Domain";
    private static final String KEY_INITIAL_SETUP_COMPLETED = "initialSetupCompleted";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_DEVICE_IDENTIFIER = "deviceIdentifier";
    private static final String KEY_LAST_BULK_UPDATE_TIME = "lastBulkUpdateTime";
    private static final String KEY_LAST_BULK_FILENAME = "lastBulkFilename";
    private static final String KEY_LAST_SELECTED_CINEMA = "lastSelectedCinema";
    private static final String KEY_LAST_SELECTED_CINEMAS = "lastSelectedCinemas";
    private static final String KEY_SHOULD_CHECK_FOR_NEW_MESSAGES = "shouldCheckForNewMessages";
    private static final String KEY_VIEWED_MESSAGES = "viewedMessages";
    private static final String KEY_APPLICATION_BACKGROUNDED = "applicationBackgrounded";
    private static final String KEY_BACKGROUNDED_AUTHENTICATION_EXPIRY = "backgroundedAuthenticationExpiry";
    private static final String KEY_LAST_NOTIFICATION_ID = "lastNotificationId";

    /**
     * How many recently selected cinemas the cinema picker offers.
     */
    private static final int MAX_RECENT_CINEMAS = 3;

    /**
     * Viewed messages older than this many days are forgotten.
     */
    private static final int VIEWED_MESSAGES_DAYS = 30;

    private static final Gson GSON = new Gson();

    /**
     * Looked up on each call; Android gives the same instance for the same name within a process,
     * so a value written with apply() is read back at once.
     */
    private static SharedPreferences preferences() {
        return Application.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // Locale

    /**
     * The app's language and region; "en" and "AE" until a region is chosen.
     */
    public static Locale getLocale() {
        // Built on each call, so a new language or region applies from the next call.
        return new Locale(getLanguage(), getRegion());
    }

    public static String getLanguage() {
        return preferences().getString(KEY_LANGUAGE, Language.DEFAULT_LANGUAGE);
    }

    public static void setLanguage(String language) {
        preferences().edit().putString(KEY_LANGUAGE, language).apply();
    }

    public static String getRegion() {
        return preferences().getString(KEY_REGION, Region.DEFAULT_REGION_CODE);
    }

    public static void setRegion(String region) {
        preferences().edit().putString(KEY_REGION, region).apply();
    }

    // API

    /**
     * The chosen region's server root, ending in "/"; null until a region is chosen.
     */
    public static String getRegionBaseUrl() {
        return preferences().getString(KEY_REGION_BASE_URL, null);
    }

    public static void setRegionBaseUrl(String regionBaseUrl) {
        preferences().edit().putString(KEY_REGION_BASE_URL, regionBaseUrl).apply();
    }

    public static String getDefaultApiUrl() {
        return preferences().getString(KEY_DEFAULT_API_URL, DEFAULT_API_URL);
    }

    /**
     * Overrides the default API root (ending in "/"); null restores DEFAULT_API_URL.
     */
    public static void setDefaultApiUrl(String defaultApiUrl) {
        preferences().edit().putString(KEY_DEFAULT_API_URL, defaultApiUrl).apply();
    }

    public static String getAuth0Domain() {
        return preferences().getString(KEY_AUTH0_DOMAIN, DEFAULT_AUTH0_DOMAIN);
    }

    /**
     * Overrides the Auth0 domain (a host, or a URL such as "http://localhost:8080"); null restores
     * DEFAULT_AUTH0_DOMAIN.
     */
    public static void setAuth0Domain(String auth0Domain) {
        preferences().edit().putString(KEY_AUTH0_DOMAIN, auth0Domain).apply();
    }

    // App state

    public static boolean isInitialSetupCompleted() {
        return preferences().getBoolean(KEY_INITIAL_SETUP_COMPLETED, false);
    }

    public static void setInitialSetupCompleted(boolean initialSetupCompleted) {
        preferences().edit().putBoolean(KEY_INITIAL_SETUP_COMPLETED, initialSetupCompleted).apply();
    }

    /**
     * Null until the application has stored its version.
     */
    public static VersionString getAppVersion() {
        String version = preferences().getString(KEY_APP_VERSION, null);
        return version != null ? new VersionString(version) : null;
    }

    public static void setAppVersion(VersionString version) {
        // Storing null removes the key, so getAppVersion returns null again.
        preferences().edit().putString(KEY_APP_VERSION, version != null ? version.get() : null).apply();
    }

    public static String getDeviceIdentifier() {
        return preferences().getString(KEY_DEVICE_IDENTIFIER, null);
    }

    public static void saveDeviceIdentifier(String deviceIdentifier) {
        preferences().edit().putString(KEY_DEVICE_IDENTIFIER, deviceIdentifier).apply();
    }

    /**
     * Clears every setting except the default API root and the Auth0 domain, which configure the
     * environment.
     */
    public static void resetSharedPreferences() {
        // The raw stored values, not the getters, so a setting left at its default stays unset
        // after the reset instead of being written as the default.
        String defaultApiUrl = preferences().getString(KEY_DEFAULT_API_URL, null);
        String auth0Domain = preferences().getString(KEY_AUTH0_DOMAIN, null);
        // The editor applies clear() before its puts whatever the call order, so both values
        // survive; a null puts nothing back.
        preferences().edit().clear().putString(KEY_DEFAULT_API_URL, defaultApiUrl)
                .putString(KEY_AUTH0_DOMAIN, auth0Domain).apply();
    }

    // Bulk data

    /**
     * Epoch milliseconds of the last successful bulk import; 0 if none.
     */
    public static long getLastBulkUpdateTime() {
        // Milliseconds, unlike the background times below, which are epoch seconds.
        return preferences().getLong(KEY_LAST_BULK_UPDATE_TIME, 0);
    }

    public static void saveLastBulkUpdateTime(long time) {
        preferences().edit().putLong(KEY_LAST_BULK_UPDATE_TIME, time).apply();
    }

    /**
     * The file name of the last imported bulk file, e.g. "bulk.json.gz" (or "bulk" without its
     * extension); null if none has been imported.
     */
    public static String getLastBulkFilename(boolean withoutExtension) {
        String filename = preferences().getString(KEY_LAST_BULK_FILENAME, null);
        // Cut at the first dot: "bulk.json.gz" gives "bulk". indexOf > 0 keeps a name starting
        // with a dot whole.
        if (filename != null && withoutExtension && filename.indexOf('.') > 0) {
            return filename.substring(0, filename.indexOf('.'));
        }
        return filename;
    }

    public static void saveLastBulkFilename(String filename) {
        preferences().edit().putString(KEY_LAST_BULK_FILENAME, filename).apply();
    }

    // Cinemas

    /**
     * The cinema the user last chose. Where the all-cinemas option is not available, a stored
     * all-cinemas choice gives the most recent single cinema instead; where it is available, it is
     * also the answer when nothing has been chosen. Otherwise null when nothing has been chosen.
     */
    public static CinemaSelectorModel getLastSelectedCinema(boolean allCinemasOptionAvailable) {
        // Gson gives null for a null string, so nothing stored means a null cinema here.
        CinemaSelectorModel cinema = GSON.fromJson(preferences().getString(KEY_LAST_SELECTED_CINEMA, null), CinemaSelectorModel.class);
        if (cinema != null && Cinema.ALL_CINEMAS_ID.equals(cinema.getId())) {
            // A stored all-cinemas choice becomes the newest recent entry that is a single cinema,
            // or null when there is none.
            cinema = allCinemasOptionAvailable ? CinemaSelectorModel.ALL_CINEMAS_OPTION : getLastSelectedCinemas().stream()
                    .filter(recent -> recent != null && !Cinema.ALL_CINEMAS_ID.equals(recent.getId()))
                    .findFirst().orElse(null);
        }
        if (cinema == null && allCinemasOptionAvailable) {
            cinema = CinemaSelectorModel.ALL_CINEMAS_OPTION;
        }
        return cinema;
    }

    /**
     * Stores the choice and puts it first among the recent cinemas. The all-cinemas option joins
     * the recent cinemas only when allCinemasOptionAvailable is true.
     */
    public static void setLastSelectedCinema(CinemaSelectorModel cinema, boolean allCinemasOptionAvailable) {
        // Null removes the stored choice and leaves the recent cinemas as they are.
        preferences().edit().putString(KEY_LAST_SELECTED_CINEMA, cinema != null ? GSON.toJson(cinema) : null).apply();

        if (cinema != null && (allCinemasOptionAvailable || !Cinema.ALL_CINEMAS_ID.equals(cinema.getId()))) {
            List<CinemaSelectorModel> cinemas = getLastSelectedCinemas();
            // Drops any earlier entry with this id and any entry without an id, so each cinema
            // appears once. Example: recent [B, C, D], choosing A gives [A, B, C, D], trimmed to
            // [A, B, C]; choosing C gives [C, B, D].
            cinemas.removeIf(recent -> recent == null || recent.getId() == null || recent.getId().equals(cinema.getId()));
            cinemas.add(0, cinema);
            while (cinemas.size() > MAX_RECENT_CINEMAS) {
                cinemas.remove(cinemas.size() - 1);
            }
            preferences().edit().putString(KEY_LAST_SELECTED_CINEMAS, GSON.toJson(cinemas)).apply();
        }
    }

    /**
     * The recently selected cinemas, most recent first, as a new mutable list.
     */
    public static List<CinemaSelectorModel> getLastSelectedCinemas() {
        // The ArrayList type token makes Gson build a mutable list; null when nothing is stored.
        List<CinemaSelectorModel> cinemas = GSON.fromJson(preferences().getString(KEY_LAST_SELECTED_CINEMAS, null),
                new TypeToken<ArrayList<CinemaSelectorModel>>() {}.getType());
        return cinemas != null ? cinemas : new ArrayList<>();
    }

    public static void clearLastSelectedCinemas() {
        preferences().edit().remove(KEY_LAST_SELECTED_CINEMAS).apply();
    }

    // Messages

    /**
     * True when the message endpoint should be asked again (set each time the app comes to the
     * foreground).
     */
    public static boolean shouldCheckForNewMessages() {
        // Defaults to true, so a fresh install checks on first use.
        return preferences().getBoolean(KEY_SHOULD_CHECK_FOR_NEW_MESSAGES, true);
    }

    public static void setShouldCheckForNewMessages(boolean shouldCheck) {
        preferences().edit().putBoolean(KEY_SHOULD_CHECK_FOR_NEW_MESSAGES, shouldCheck).apply();
    }

    /**
     * A recurring message is always shown; any other message only the first time it is asked
     * about, which records it as viewed.
     */
    public static boolean shouldShowMessage(Message message) {
        // Recurring messages are shown without being recorded, so they never enter the viewed
        // list.
        if (message.content != null && message.content.recurring) {
            return true;
        }
        ViewedMessages viewedMessages = viewedMessages();
        // Whether the message is shown rests on add's result alone; the store is written only when
        // it is true.
        boolean added = viewedMessages.add(new ViewedMessage(message.uuid));
        if (added) {
            preferences().edit().putString(KEY_VIEWED_MESSAGES, viewedMessages.json()).apply();
        }
        return added;
    }

    /**
     * Forgets messages viewed more than VIEWED_MESSAGES_DAYS days ago.
     */
    public static void cleanViewedMessages() {
        ViewedMessages viewedMessages = viewedMessages();
        viewedMessages.clean(Calendar.DATE, -VIEWED_MESSAGES_DAYS);
        // Written back even when nothing was removed.
        preferences().edit().putString(KEY_VIEWED_MESSAGES, viewedMessages.json()).apply();
    }

    private static ViewedMessages viewedMessages() {
        // A null result from parse gives an empty set, so callers never test for null.
        ViewedMessages viewedMessages = ViewedMessages.parse(preferences().getString(KEY_VIEWED_MESSAGES, null));
        return viewedMessages != null ? viewedMessages : new ViewedMessages();
    }

    // Background times (epoch seconds)

    /**
     * When the app last went to the background; 0 if it never has.
     */
    public static long getApplicationBackgrounded() {
        // Epoch seconds, unlike the bulk update time in milliseconds.
        return preferences().getLong(KEY_APPLICATION_BACKGROUNDED, 0);
    }

    public static void setApplicationBackgrounded(long epochSeconds) {
        preferences().edit().putLong(KEY_APPLICATION_BACKGROUNDED, epochSeconds).apply();
    }

    /**
     * The authentication expiry recorded when the app went to the background; Long.MAX_VALUE
     * (no expiry) while none has been recorded.
     */
    public static long getBackgroundedAuthenticationExpiry() {
        // Compared with the current epoch second, the default never counts as passed.
        return preferences().getLong(KEY_BACKGROUNDED_AUTHENTICATION_EXPIRY, Long.MAX_VALUE);
    }

    // Notifications

    public static int getLastNotificationId() {
        // 0 until setLastNotificationId has been called.
        return preferences().getInt(KEY_LAST_NOTIFICATION_ID, 0);
    }

    public static void setLastNotificationId(int id) {
        preferences().edit().putInt(KEY_LAST_NOTIFICATION_ID, id).apply();
    }
}
