/*
 * Gives the app static access to its HTTP API: it caches Retrofit instances for the regional and
 * default base URLs, and they share one OkHttpClient. That client's interceptor rebuilds every
 * request's headers from the app headers plus stored session cookies, and it captures Set-Cookie
 * headers from responses whose path ends in "/auth". Each fetch method enqueues a call and
 * translates the outcome into an app callback type; some first store the result in the feature or
 * personalisation singletons. Retrofit callbacks run on the main thread, while the bulk file
 * download calls back on OkHttp's own threads. A bulk update runs in two steps guarded by the
 * shared updating flag: a location request returns a URL, then the file at that URL is downloaded
 * and imported.
 */
package com.dalnevia.dataManagers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dalnevia.Application;
import com.dalnevia.GenericCallback;
import com.dalnevia.activities.LoadingActivity;
import com.dalnevia.auth0.AuthenticationBridge;
import com.dalnevia.auth0.AuthenticatorCallback;
import com.dalnevia.auth0.LogoutCallback;
import com.dalnevia.auth0.models.JsessionId;
import com.dalnevia.auth0.models.WebSessionError;
import com.dalnevia.auth0.models.WebSessionResponseData;
import com.dalnevia.crashHandling.CrashEventToken;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.data.BulkImporter;
import com.dalnevia.data.CarouselCallback;
import com.dalnevia.data.CompletionCallback;
import com.dalnevia.data.DataProvider;
import com.dalnevia.data.FirebaseTrackingProvider;
import com.dalnevia.data.OnboardingBulkImporter;
import com.dalnevia.data.OrderImporter;
import com.dalnevia.data.PromotionCallback;
import com.dalnevia.data.RegionProvider;
import com.dalnevia.models.BulkResponse;
import com.dalnevia.models.Carousel;
import com.dalnevia.models.FeatureResponse;
import com.dalnevia.models.Message;
import com.dalnevia.models.PersonalisationResponse;
import com.dalnevia.models.Promotion;
import com.dalnevia.models.PromotionResponse;
import com.dalnevia.models.Session;
import com.dalnevia.models.SetupResponse;
import com.dalnevia.models.firebaseTracking.TrackingCallback;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VersionString;
import com.dalnevia.utils.VoxLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides and manages access to the VOX API.
 */
public class DataManager {

    /**
     * Sent as the Application-Name header and used as the first part of the user agent string.
     */
    public static final String APPLICATION_NAME = "VOX Android Application";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, i.e. 30 minutes; fetchBulk skips downloading while the last
     * successful import is younger than this.
     */
    public static final int APP_UPDATE_INTERVAL = 1000 * 60 * 30;
    private static final String HTTP_HEADER_APPLICATION_NAME = "Application-Name";
    private static final String HTTP_HEADER_DEVICE_IDENTIFIER = "Device-Identifier";
    private static final String HTTP_HEADER_APPLICATION_VERSION = "Application-Version";
    /**
     * Fixed when the class loads; the device identifier is not in this map because getHeaders
     * reads it fresh on each call.
     */
    private static final Map<String, String> HTTP_HEADERS;

    /**
     * Sent as the version query parameter on the endpoints that take one.
     */
    private static final String API_VERSION = "2";
    /**
     * Built once for the region base URL and reused until resetRegionalApiContainer clears it.
     */
    private static Retrofit regionalApi;
    /**
     * Rebuilt whenever the default API URL in settings no longer matches its base URL.
     */
    private static Retrofit defaultApi;
    private static OkHttpClient httpClient;
    /**
     * Set-Cookie values from the most recent response to a path ending in "/auth"; the interceptor
     * replays them on every later request.
     */
    private static List<String> responseCookies = new ArrayList<>();

    private static Date selectedDate;
    /**
     * Volatile because it is written from main-thread Retrofit callbacks and from OkHttp
     * background callbacks; while it is true, a new bulk fetch returns early.
     */
    private static volatile boolean updating = false;

    static {
        Map<String, String> tempHeaders = new HashMap<>();
        tempHeaders.put(HTTP_HEADER_APPLICATION_NAME, APPLICATION_NAME);

        // The version header is only added if a version is known when the class loads; otherwise
        // the map holds just the application name.
        if (AppSettings.getAppVersion() != null) {
            tempHeaders.put(HTTP_HEADER_APPLICATION_VERSION, AppSettings.getAppVersion().get());
        }

        HTTP_HEADERS = Collections.unmodifiableMap(tempHeaders);
    }

    /**
     * Yields "name/version (Android sdk)", with the app version and the platform SDK level, or
     * null when no app version is known.
     */
    private static String getUserAgent() {
        String userAgent = null;

        if (AppSettings.getAppVersion() != null) {
            userAgent = String.format("%s/%s (Android %s)", APPLICATION_NAME,
                    AppSettings.getAppVersion().get(), Build.VERSION.SDK_INT);
        }

        return userAgent;
    }

    public static List<String> getResponseCookies() {
        // The read-only view wraps the list held at call time; a later "/auth" response replaces
        // the field with a new list, and that list does not show up in views returned earlier.
        return Collections.unmodifiableList(responseCookies);
    }

    /**
     * Returns the set of HTTP headers required for API requests.
     *
     * @return A {@link Map} containing headers and their values.
     */
    public static Map<String, String> getHeaders() {
        // Copies the fixed headers so that adding the device identifier never touches the shared
        // unmodifiable map.
        Map<String, String> headers = new HashMap<>(HTTP_HEADERS);
        headers.put(HTTP_HEADER_DEVICE_IDENTIFIER, AppSettings.getDeviceIdentifier());
        return headers;
    }

    public static void resetRegionalApiContainer() {
        // getApi never compares the cached regional instance's URL with settings, so call this
        // after the region base URL changes, or requests keep going to the old host.
        regionalApi = null;
    }

    private static Api getApi() {
        String baseUrl = AppSettings.getRegionBaseUrl();

        // With no regional base URL stored, requests go to the default API URL from settings.
        if (baseUrl == null) {
            if (defaultApi == null || !defaultApi.baseUrl().toString().equals(AppSettings.getDefaultApiUrl())) {
                defaultApi = createApi(AppSettings.getDefaultApiUrl());
            }

            VoxLog.log(String.format("Using default API with base URL %s", defaultApi.baseUrl()));
            return defaultApi.create(Api.class);
        }

        if (regionalApi == null) {
            // "api/" is appended directly, so the stored regional base URL needs a trailing slash;
            // one ending in "/" gives ".../api/".
            regionalApi = createApi(baseUrl + "api/");
        }

        VoxLog.log(String.format("Using regional API with base URL %s", regionalApi.baseUrl()));
        // The Retrofit instance is cached, but create() builds a new proxy for the interface on
        // each call.
        return regionalApi.create(Api.class);
    }

    private static Retrofit createApi(String baseUrl) {
        // Responses are parsed with the app's own Gson configuration rather than a default Gson.
        Gson gson = VoxGsonBuilder.getVoxGson();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(ContextCompat.getMainExecutor(Application.getContext()))
                .client(DataManager.getHttpClient())
                .build();
    }

    private static OkHttpClient getHttpClient() {
        // Built lazily on first use and then reused for all API calls and bulk downloads.
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // The interceptor runs for every request on this client, including the bulk file
            // download in fetchBulkFile.
            builder.addInterceptor(chain -> {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                final Request request;

                // A fresh header set is built; further down it replaces all of the original
                // request's headers, so headers set elsewhere on a request do not survive.
                Headers.Builder headersBuilder = new Headers.Builder();

                getHeaders().forEach(headersBuilder::add);

                // Add cookies from previous authentication POST response to headers
                AtomicBoolean jsessionIdFound = new AtomicBoolean(false);
                StringBuilder cookies = new StringBuilder();
                if (responseCookies != null) {
                    // Stored cookies are concatenated into one Cookie value, for example a stored
                    // "JSESSIONID=abc; Path=/" with the bridge holding "xyz" gives
                    // "JSESSIONID=xyz; Path=/; Secure; HttpOnly; SameSite=None;JSESSIONID=abc;
                    // Path=/;".
                    responseCookies.forEach(it -> {
                        if (it.contains("JSESSIONID=")) {
                            if (AuthenticationBridge.getJsessionId() != null &&
                                    !it.replace("JSESSIONID=", "").split(";")[0].equals(AuthenticationBridge.getJsessionId().sessionId)) {
                                cookies.append("JSESSIONID=").append(AuthenticationBridge.getJsessionId().sessionId).append("; Path=/; Secure; HttpOnly; SameSite=None;");
                            }
                            // Set whether or not the stored value matched, so the fallback below
                            // never adds the bridge's session ID a second time.
                            jsessionIdFound.set(true);
                        }

                        VoxLog.log("Setting cookie from response header");
                        cookies.append(it);

                        // Terminates each cookie so that the next appended cookie does not run
                        // into it.
                        if (!it.endsWith(";")) {
                            cookies.append(";");
                        }
                    });
                }

                // When no stored cookie carries a session ID but the authentication bridge holds
                // one, that ID is sent as the only JSESSIONID cookie.
                if (!jsessionIdFound.get() && AuthenticationBridge.getJsessionId() != null) {
                    cookies.append("JSESSIONID=").append(AuthenticationBridge.getJsessionId().sessionId).append("; Path=/; Secure; HttpOnly; SameSite=None;");
                }

                // The Cookie header is added only when there is at least one cookie to send.
                if (cookies.length() > 0) {
                    headersBuilder.add("Cookie", cookies.toString());
                }

                requestBuilder.headers(headersBuilder.build());

                request = requestBuilder.build();

                Response response = chain.proceed(request);

                // Status codes outside 200–399 are only logged; the response is still returned
                // unchanged to the caller.
                if (response.code() < 200 || response.code() >= 400) {
                    CrashManager.Companion.getSharedCrashManager().logMessage(String.format("Response returned %s for url: %s", response.code(), request.url()));
                }

                // Only a response whose path ends in "/auth" replaces the stored cookies, and the
                // list is replaced even when it has no Set-Cookie headers, which leaves it empty;
                // "auth/logout" ends in "/logout" and so does not match.
                if (response.request().url().encodedPath().endsWith("/auth")) {
                    responseCookies = response.headers("Set-Cookie");
                    // Logs the request URL once per cookie, not the cookie value itself.
                    responseCookies.forEach(it -> VoxLog.log(String.format("Authentication Cookie Response Header %s", request.url())));
                }

                return response;
            });
            httpClient = builder.build();
        }

        return httpClient;
    }

    public static void fetchPersonalisation(GenericCallback callback) {
        // Region and language come from the stored settings values, whereas most other fetches
        // derive them from the locale through region() and language().
        getApi().personalisation(AppSettings.getRegion(), AppSettings.getLanguage(), API_VERSION)
                .enqueue(new retrofit2.Callback<>() {
                    @Override
                    public void onResponse(Call<PersonalisationResponse> call, retrofit2.Response<PersonalisationResponse> response) {
                        if (response.isSuccessful()) {
                            VoxLog.log("Movie order API returned successfully");

                            if (response.body() != null) {
                                // The stored movie order is replaced before onSuccess runs, so the
                                // callback sees the new order; a successful response with no body
                                // is reported as a failure.
                                PersonalisationManager.instance().update(response.body());
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        } else {
                            VoxLog.log("Movie order API unsuccessful");
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<PersonalisationResponse> call, Throwable t) {
                        VoxLog.exceptionLog(t);
                        callback.onFailure();
                    }
                });
    }

    public static void fetchFeatures(Callback<Void> callback) {
        // Both outcomes reach the callback with null call and response arguments; only which
        // method is called carries the result.
        getApi().features(region(), language(), API_VERSION)
                .enqueue(new retrofit2.Callback<>() {
                    @Override
                    public void onResponse(Call<FeatureResponse> call, retrofit2.Response<FeatureResponse> response) {
                        if (response.isSuccessful()) {
                            FeatureManager.instance().update(response.body());

                            callback.onResponse(null, null);
                        } else {
                            callback.onFailure(null, null);

                        }
                    }

                    @Override
                    public void onFailure(
                            Call<FeatureResponse> call,
                            Throwable e
                    ) {
                        VoxLog.log(e.getLocalizedMessage());
                        callback.onFailure(null, null);
                    }
                });
    }

    public static void fetchPromotions(Promotion.Slot slot, PromotionCallback callback) {
        // The slot's position string selects which promotion the endpoint returns.
        getApi().promotions(region(), language(), API_VERSION, slot.getPosition())
                .enqueue(new retrofit2.Callback<PromotionResponse>() {
                    @Override
                    public void onResponse(Call<PromotionResponse> call, retrofit2.Response<PromotionResponse> response) {
                        // Success depends only on whether Promotion.from produces a promotion; the
                        // HTTP status is not checked here.
                        Promotion promotion = Promotion.from(response.body());
                        if (promotion == null) {
                            callback.onFailure("Promotions endpoint returned null response body");
                        } else {
                            callback.onComplete(promotion);
                        }
                    }

                    @Override
                    public void onFailure(Call<PromotionResponse> call, Throwable t) {
                        // Transport failures are wrapped in an Exception and logged as crashes
                        // before the caller is told.
                        CrashManager.Companion.getSharedCrashManager().logCrash(new Exception(t));

                        callback.onFailure(t.getLocalizedMessage());
                    }
                });
    }

    public static void fetchCarousel(Carousel.Slot slot, CarouselCallback callback) {
        getApi().carousel(region(), language(), API_VERSION, slot.value)
                .enqueue(new retrofit2.Callback<Carousel>() {
                    @Override
                    public void onResponse(Call<Carousel> call, retrofit2.Response<Carousel> response) {
                        // For an unsuccessful status Retrofit gives a null body, so that case also
                        // ends in onFailure.
                        Carousel carousel = response.body();
                        if (carousel == null) {
                            callback.onFailure("Carousel endpoint returned null response body");
                        } else {
                            callback.onComplete(carousel);
                        }
                    }

                    @Override
                    public void onFailure(Call<Carousel> call, Throwable t) {
                        CrashManager.Companion.getSharedCrashManager().logCrash(new Exception(t));

                        callback.onFailure(t.getLocalizedMessage());
                    }
                });
    }

    public static void fetchTracking(
            FirebaseTrackingProvider.Key eventName,
            String identifier,
            TrackingCallback callback
    ) {
        // The zone is taken from the event key and sent alongside the identifier.
        var zone = eventName.getZone();

        // The key's value becomes the unencoded path segment of the tracking endpoint.
        getApi().tracking(eventName.value, identifier, zone)
                .enqueue(new retrofit2.Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                        // Any non-2xx status is reported as an Error, and nothing further is
                        // parsed.
                        if (!response.isSuccessful()) {
                            callback.onFailure(new Error("Firebase tracking API call " +
                                        "was not successful"));
                            return;
                        }

                        if (response.body() != null) {
                            try {
                                // The Gson element is written back to JSON text and re-parsed as
                                // an org.json object; a body that is not a JSON object raises
                                // JSONException, which is logged and rethrown on the main thread.
                                var jsonResponse = new JSONObject(response.body().toString());
                                callback.onSuccess(jsonResponse);
                            } catch (JSONException e) {
                                CrashManager.Companion.getSharedCrashManager().logCrash(e);

                                throw new RuntimeException(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        VoxLog.log(t.getLocalizedMessage());

                        callback.onFailure(new Error(String
                                .format("Failed to parse Firebase tracking response, error: %s",
                                    t.getLocalizedMessage())));
                    }
                });
    }

    public static void fetchPrepareNow(CompletionCallback callback) {
        // The call is built here but handed to OrderImporter unexecuted; that importer runs it and
        // parses the orders.
        OrderImporter.Companion.importOrderData(callback, getApi().orders(region(), language(),
                API_VERSION));
    }

    public static void fetchSetup(Callback<SetupResponse> callback) {
        // Like fetchPrepareNow, the setup call is passed unexecuted to the onboarding importer,
        // which reports through the given callback.
        OnboardingBulkImporter.Companion.fetchSetup(callback, getApi().setup(region(), language(), API_VERSION));
    }

    public static void fetchBulk(Callback<BulkResponse> callback) {
        // Skips the network entirely when the last successful import is recent and the stored data
        // is neither stale nor invalid; for example, 600,000 ms since the last update is within
        // 1,800,000, so the callback gets a success with null arguments.
        if ((System.currentTimeMillis() - AppSettings.getLastBulkUpdateTime()) <= APP_UPDATE_INTERVAL
                && !DataProvider.isStale()
                && DataProvider.isValid()) {
            if (callback != null) {
                callback.onResponse(null, null);
            }
            return;
        }



        // A second caller that arrives while an update is in flight returns at once, and its
        // callback is never invoked.
        if (updating) return;
        else {
            VoxLog.log("Update task is running");
            // Set before the request is enqueued and cleared on every failure path, or after the
            // import finishes, so at most one bulk download runs at a time.
            updating = true;

            getApi().bulkLocation(region(), language(), API_VERSION).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        // The body is the bulk file URL as plain text; a null body on an
                        // unsuccessful status throws here and is reported through the catch below.
                        String urlString = response.body().string();
                        fetchBulkFile(urlString, callback);
                    } catch (Exception exception) {
                        VoxLog.exceptionLog(exception);

                        CrashManager.Companion.getSharedCrashManager().logCrash(exception);

                        updating = false;
                        if (callback != null) {
                            callback.onFailure(null, exception);
                        }
                    }
                    // Otherwise this is cleared once the bulk file is downloaded and imported, so a
                    // second bulk fetch cannot start while the first file is still downloading.
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(null, t);
                    }
                    updating = false;
                }
            });
        }
    }

    /**
     * Downloads and imports the bulk file at the given URL, clearing the updating flag and
     * notifying the callback once on every outcome.
     */
    private static void fetchBulkFile(String urlString,
                                      Callback<BulkResponse> callback) {
        // Uses the shared client, so the interceptor rebuilds these headers and adds the session
        // cookies as well.
        OkHttpClient okHttpClient = DataManager.getHttpClient();

        try {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(urlString);

            for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }

            Request request = requestBuilder.build();
            // OkHttp invokes these callbacks on its own background threads, not the main executor,
            // so the caller's callback also runs off the main thread here.
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(
                        okhttp3.Call call,
                        IOException exception
                ) {
                    updating = false;
                    if (callback != null) {
                        callback.onFailure(null, exception);
                    }
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {

                    VoxLog.log(urlString);

                    if (response.isSuccessful()) {
                        // The importer consumes the response body and reports back a single
                        // success flag.
                        BulkImporter.importBulkData(response, success -> {
                            long currentTime = System.currentTimeMillis();
                            VoxLog.log("importBulkData: " + success + " (" +
                                    currentTime + "s)");
                            CrashManager.Companion.getSharedCrashManager()
                                    .logMessage("Bulk retrieval " +
                                    "successful");

                            if (success) {
                                // The time and filename are saved only on success, so after a
                                // failed import the old timestamp stays and the next fetchBulk
                                // tries again.
                                AppSettings.saveLastBulkUpdateTime(currentTime);
                                AppSettings
                                        .saveLastBulkFilename(urlString
                                                .substring(urlString
                                                        .lastIndexOf("/") + 1));
                                CrashManager.Companion.getSharedCrashManager()
                                        .logObject(AppSettings
                                                .getLastBulkFilename(false),
                                                CrashEventToken.CURRENT_BULK_FILE);
                            }

                            // Cleared before the callback runs, so the callback can start another
                            // bulk fetch straight away.
                            updating = false;
                            if (callback != null) {
                                if (success) {
                                    callback.onResponse(null, null);
                                } else {
                                    callback.onFailure(null, null);
                                }
                            }
                        });
                    } else {
                        CrashManager.Companion.getSharedCrashManager()
                                .logMessage("Bulk retrieval " +
                                "unsuccessful");
                        updating = false;
                        if (callback != null) {
                            callback.onFailure(null, null);
                        }
                    }
                }
            });
        } catch (Exception exception) {
            // Also catches an invalid URL rejected by Request.Builder.url, which throws before any
            // request is sent.
            CrashManager.Companion.getSharedCrashManager().logCrash(exception);

            updating = false;
            if (callback != null) {
                callback.onFailure(null, exception);
            }
        }
    }

    public static void fetchMessage(Callback<Message> callback) {
        // The caller's Retrofit callback is run on the main thread.
        getApi().message().enqueue(callback);
    }

    private static void fetchSessions(String movieId, Callback<List<Session>> callback) {
        // Query order differs from the interface's other calls: region, then movie ID, then
        // language.
        getApi().sessions(region(), movieId, language()).enqueue(callback);
    }

    private static String region() {
        // The country code of the configured locale; for example a locale en_GB gives "GB".
        return AppSettings.getLocale().getCountry();
    }

    private static String language() {
        // The language code of the configured locale; en_GB gives "en".
        return AppSettings.getLocale().getLanguage();
    }

    public static Date getSelectedDate() {
        // Returns null until a date is set, and again after resetBulkfile clears it.
        if (selectedDate != null) {
            return selectedDate;
        } else {
            return null;
        }
    }

    public static void setSelectedDate(Date date) {
        selectedDate = date;
    }

    /**
     * Wipes all stored preferences except device identifier, app version, language, region and
     * region base URL, marks setup as done, then restarts from LoadingActivity and finishes the
     * calling activity.
     */
    public static void resetBulkfile(Context context, Activity activity) {
        setSelectedDate(null);
        // These values are read before the reset because resetSharedPreferences erases them; the
        // app version must be set, or the get() below throws.
        String deviceIdentifier = AppSettings.getDeviceIdentifier(),
                region = AppSettings.getRegion(),
                regionBaseUrl = AppSettings.getRegionBaseUrl(),
                language = AppSettings.getLanguage();
        VersionString version = new VersionString(AppSettings.getAppVersion().get());

        AppSettings.resetSharedPreferences();
        AppSettings.saveDeviceIdentifier(deviceIdentifier);
        AppSettings.setAppVersion(version);
        AppSettings.setLanguage(language);
        AppSettings.setRegion(region);
        AppSettings.setRegionBaseUrl(regionBaseUrl);
        // Marking setup as completed lets the restart skip onboarding and go straight to loading
        // fresh data.
        AppSettings.setInitialSetupCompleted(true);

        Intent myIntent = new Intent(context, LoadingActivity.class);

        context.startActivity(myIntent);

        activity.finish();
    }

    public static void refreshWebToken(String token,
                                       String refreshToken,
                                       String clientId,
                                       String idToken,
                                       AuthenticatorCallback callback) {
        // Sent as a JSON object body; its response passes through the interceptor, which stores
        // the returned Set-Cookie headers for later requests.
        HashMap<String, String> fields = new HashMap<>();
        fields.put("accessToken", token);
        fields.put("idToken", idToken);
        fields.put("clientId", clientId);
        fields.put("refreshToken", refreshToken);

        getApi().refreshWebToken(fields).enqueue(new retrofit2.Callback<WebSessionResponseData>() {
            @Override
            public void onResponse(
                    Call<WebSessionResponseData> call,
                    retrofit2.Response<WebSessionResponseData> response
            ) {
                // A null body, including any unsuccessful status, maps to DECODING_RESPONSE; a
                // body carrying an error maps to GENERAL_ERROR; a transport failure maps to
                // COMMUNICATION.
                if (response.body() != null) {
                    if (response.body().error == null) {
                        // The new session pairs the access token sent with the session ID the
                        // server returned.
                        JsessionId jsessionId = new JsessionId(token, response.body().sessionId);
                        VoxLog.log("API session ID response received");
                        callback.onSuccess(jsessionId);
                    } else {
                        CrashManager
                                .Companion
                                .getSharedCrashManager()
                                .logMessage(String.format("Refresh web session token failure: %s",
                                        response.body().error));
                        callback.onFailure(WebSessionError.GENERAL_ERROR);
                    }
                } else {
                    callback.onFailure(WebSessionError.DECODING_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<WebSessionResponseData> call, Throwable t) {
                callback.onFailure(WebSessionError.COMMUNICATION);
            }
        });
    }

    public static void logout(String cookie, LogoutCallback logoutCallback) {
        // Any HTTP response, whatever its status, counts as a successful logout; only a transport
        // failure calls onFailure, with null.
        getApi().logout(cookie).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                logoutCallback.onSuccess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                logoutCallback.onFailure(null);
            }
        });
    }

    public static void consent(
            String url,
            String apiKey,
            String body
        ) {
        // Any missing argument makes the method return silently, without a request or any report.
        if (url == null || apiKey == null || body == null) return;


        var region = RegionProvider.fetch(AppSettings.getLocale());
        // The Origin header is the base URL of the region matching the current locale, falling
        // back to the default API URL.
        String origin = region != null ? region.getBaseUrl() : AppSettings.getDefaultApiUrl();

        // A separate client is built on each call, so it has no interceptor and sends none of the
        // app headers or session cookies.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Origin", origin)
                .addHeader("Accept", "application/json")
                .addHeader("x-api-key", apiKey)
                .addHeader("Content-Type", "application/json")
                .post(RequestBody.create(body, MediaType.parse("application/json; " +
                        "charset=utf-8")))
                .build();

        // The outcome is only logged; the caller receives no result.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                System.out.printf("MAF Consent request failed with exception: %s", e
                        .getLocalizedMessage());
                CrashManager.Companion.getSharedCrashManager().logCrash(e);
            }

            @Override
            public void onResponse(
                    okhttp3.Call call,
                    Response response
            ) throws IOException {
                if(response.isSuccessful()) {
                    System.out.println("MAF Consent request successful");
                }
            }
        });
    }
}
