/*
 * Declares, as a Retrofit interface, the HTTP endpoints the app calls; each method returns an
 * unexecuted Call that DataManager enqueues against either the regional or the default base URL.
 * Paths are relative, so they resolve under whichever base URL built the implementation. JSON
 * bodies are turned into the model types by the Gson converter, while the ResponseBody and
 * JsonElement returns hand back the raw payload. Most GET endpoints take region, language and API
 * version query parameters, which DataManager fills from the current locale or settings.
 */
package com.dalnevia.dataManagers;

import com.google.gson.JsonElement;
import com.dalnevia.auth0.models.WebSessionResponseData;
import com.dalnevia.models.Carousel;
import com.dalnevia.models.FeatureResponse;
import com.dalnevia.models.Message;
import com.dalnevia.models.Order;
import com.dalnevia.models.PersonalisationResponse;
import com.dalnevia.models.PromotionResponse;
import com.dalnevia.models.Session;
import com.dalnevia.models.SetupResponse;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The Retrofit API definition.
 */
public interface Api {
    @GET("message")
    Call<Message> message();

    @GET("sessions")
    Call<List<Session>> sessions(@Query("region") String region,
                                 @Query("movie") String movie,
                                 @Query("language") String language);

    @GET("setup")
    Call<SetupResponse> setup(@Query("region") String region,
                              @Query("language") String language,
                              @Query("version") String version);

    /**
     * Returns the raw body because it carries a plain-text URL; DataManager reads it as a string
     * and then downloads the bulk file from that URL.
     */
    @GET("bulk/location")
    Call<ResponseBody> bulkLocation(@Query("region") String region,
                                    @Query("language") String language,
                                    @Query("version") String version);

    @GET("promotion")
    Call<PromotionResponse> promotions(@Query("region") String region,
                                       @Query("language") String language,
                                       @Query("version") String version,
                                       @Query("slot") String slot);

    @GET("carousel")
    Call<Carousel> carousel(@Query("region") String region,
                            @Query("language") String language,
                            @Query("version") String version,
                            @Query("alias") String alias);

    /**
     * encoded = true puts the event name into the path as given, without percent-encoding, so any
     * reserved characters in it reach the URL unchanged.
     */
    @GET("tracking/firebase/{event_name}")
    Call<JsonElement> tracking(@Path(value = "event_name", encoded = true) String event_name,
                               @Query("identifier") String identifier,
                               @Query("zone") String zone);

    /**
     * The path is "prepare", but the response is parsed as a list of orders.
     */
    @GET("prepare")
    Call<List<Order>> orders(@Query("region") String region,
                             @Query("language") String language,
                             @Query("version") String version);

    @GET("movies/order")
    Call<PersonalisationResponse> personalisation(@Query("region") String region,
                             @Query("language") String language,
                             @Query("version") String version);

    @GET("features")
    Call<FeatureResponse> features(@Query("region") String region,
                             @Query("language") String language,
                             @Query("version") String version);

    /**
     * The map is serialised by the Gson converter into a JSON object body; because the path ends
     * in "/auth", DataManager's interceptor stores this response's Set-Cookie headers.
     */
    @POST("auth")
    Call<WebSessionResponseData> refreshWebToken(@Body HashMap<String, String> fields);

    @POST("auth/logout")
    Call<ResponseBody> logout(@Header("Cookie") String cookie);

}
