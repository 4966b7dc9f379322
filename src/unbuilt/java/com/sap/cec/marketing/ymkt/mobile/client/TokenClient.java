package com.sap.cec.marketing.ymkt.mobile.client;

import android.util.Base64;
import android.util.Log;

import com.sap.cec.marketing.ymkt.mobile.configuration.model.Configuration;
import com.sap.cec.marketing.ymkt.mobile.exceptions.CSRFTokenException;
import com.sap.cec.marketing.ymkt.mobile.responsehandler.ResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * TokenClient is to retrieve the CSRF Token from the source system
 *
 */
public class TokenClient {
    /**
     * This public field is never assigned here and stays null; callers must use getInstance to
     * reach the shared instance.
     */
    public static TokenClient tokenClient;

    private TokenClient(){}

    static class InstanceHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the single instance is
         * created lazily and the class loader makes that creation thread safe.
         */
        private static TokenClient tokenClient = new TokenClient();
    }

    /**
     * Token Client instance
     * @return TokenClient instance
     */
    public static TokenClient getInstance() {
        return InstanceHolder.tokenClient;
    }

    /**
     * Fetches the CSRF Token from the configured token URL
     * @param configuration
     * @return ResponseHandler
     */
    public ResponseHandler fetchCSRFToken(Configuration configuration) {
        //Initiating local Variables
        ResponseHandler responseHandler = new ResponseHandler();
        String tokenUrl = null;
        HttpClient httpClient = null;

        //Initiating Local Variable to configuration variables
        httpClient = configuration.getHttpClient().getHttpClient();
        tokenUrl= configuration.getSourceSystem().getUrls().getToken();

        //Generating auth token from configuration
        String authToken = getAuthenticationToken(configuration.getSourceSystem().getAuth().getUsername(), configuration.getSourceSystem().getAuth().getPassword());

        //Initiating HTTPGet Call to HTTPClient
        HttpGet httpGet = new HttpGet(tokenUrl);
        // The username and password are sent Base64 encoded on every token request, which is
        // encoding and not encryption.
        httpGet.setHeader("Authorization", "Basic " + authToken);
        // The value "fetch" asks the server to return a CSRF token in the x-csrf-token response
        // header.
        httpGet.setHeader("X-CSRF-TOKEN", "fetch");

        try {
            //Initiating Execute call to HTTPClient
            HttpResponse httpResponse = httpClient.execute(httpGet);

            // A response without the x-csrf-token header is treated as failed credentials or
            // setup, whatever its status code. The exception thrown is not an IOException, so it
            // leaves this method uncaught.
            if(!(httpResponse.getFirstHeader("x-csrf-token") == null)) {
                //Setting HTTP Response Body
                responseHandler.setResponseBody(EntityUtils.toString(httpResponse.getEntity()));
            } else {
                throw new CSRFTokenException("CSRF Token Retrieval Failed. Kindly verify credentials and corresponding communication arrangements");
            }
            for (Header header : httpResponse.getAllHeaders()) {
                //Converting All Response Header Key and Values
                responseHandler.getResponseHeaders().put(header.getName(), header.getValue());
            }
            //Setting HTTP Response Status
            responseHandler.setResponseStatus(httpResponse.getStatusLine().getStatusCode());
        } catch (IOException e) {
            // On an IOException the handler is returned with no body, headers or status set, so
            // callers must check for that empty state.
            Log.e("FetchCSRFToken", "Fetch CSRF Token request failed");
            e.printStackTrace();
        }
        return responseHandler;
    }

    /**
     * Fetches the CSRF Token for Offer Discovery from the given URL
     * @param configuration
     * @param catalogURL
     * @return ResponseHandler
     */
    public ResponseHandler fetchCSRFTokenForOfferDiscovery(Configuration configuration,String catalogURL) {
        //Initiating local Variables
        ResponseHandler responseHandler = new ResponseHandler();

        //Initiating Local Variable to configuration variables
        HttpClient httpClient = configuration.getHttpClient().getHttpClient();

        //Generating auth token from configuration
        String authToken = getAuthenticationToken(configuration.getSourceSystem().getAuth().getUsername(), configuration.getSourceSystem().getAuth().getPassword());

        //Initiating HTTPGet Call to HTTPClient
        HttpGet httpGet = new HttpGet(catalogURL);
        // Unlike fetchCSRFToken, this request goes to the catalog URL the caller passes in and not
        // to the configured token URL.
        httpGet.setHeader("Authorization", "Basic " + authToken);
        httpGet.setHeader("X-CSRF-TOKEN", "fetch");
        // This stays null when execute throws, which the check below relies on to return early.
        HttpResponse httpResponse = null;
        try {
            //Initiating Execute call to HTTPClient
            httpResponse = httpClient.execute(httpGet);
        } catch (IOException e) {
            Log.e("Cause",String.valueOf(e.getCause()));
            Log.e("Message",String.valueOf(e.getMessage()));
        }
        //No response to read when the request failed
        if (httpResponse == null) {
            return responseHandler;
        }
        // A missing x-csrf-token header is not an error here; headers and status are copied
        // whatever the server returned.
        try {
            //Setting HTTP Response Body
            responseHandler.setResponseBody(EntityUtils.toString(httpResponse.getEntity()));
        } catch (IOException e) {
            // If reading the body fails, the body stays unset but headers and status are still
            // filled in below.
            Log.e("IOException",e.getStackTrace().toString());
        }
        for (Header header : httpResponse.getAllHeaders()) {
            //Converting All Response Header Key and Values
            responseHandler.getResponseHeaders().put(header.getName(), header.getValue());
        }
        //Setting HTTP Response Status
        responseHandler.setResponseStatus(httpResponse.getStatusLine().getStatusCode());
        return responseHandler;
    }

    /**
     * Generates the Basic Auth Token
     * @param userName
     * @param password
     * @return String
     */
    public static String getAuthenticationToken(String userName, String password) {
        // For example, user "a" and password "b" give "a:b", which encodes to "YTpi". A colon
        // inside the username would make the split ambiguous on the server side.
        String credentials = userName+":"+password;
        // NO_WRAP leaves out line breaks, which would otherwise make the value invalid inside a
        // header.
        return Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }
}
