/*
 * Keeps one web session for the whole process in a static field. refreshWebSession checks the
 * credentials and asks DataManager to exchange the access, refresh and ID tokens together with the
 * client id. It stores the session that comes back and then passes it to the caller. A failure is
 * passed on as it is and leaves the stored session unchanged.
 */
package com.dalnevia.auth0;

import androidx.annotation.Nullable;

import com.auth0.android.result.Credentials;
import com.dalnevia.auth0.models.JsessionId;
import com.dalnevia.auth0.models.WebSessionError;
import com.dalnevia.dataManagers.DataManager;

/**
 * Exchanges Auth0 credentials for a web session (JSESSIONID) with the app's API and keeps the
 * current one for the web views and API calls.
 */
public class AuthenticationBridge {

    /**
     * Shared by every caller; it is null until the first successful exchange and again after
     * clear, so readers must check for null.
     */
    private static JsessionId jsessionId;

    private AuthenticationBridge() { }

    @Nullable
    public static JsessionId getJsessionId() {
        return jsessionId;
    }

    /**
     * Package-private, so only code in this package, such as logout, can drop the session.
     */
    static void clear() {
        jsessionId = null;
    }

    public static void refreshWebSession(Credentials credentials, AuthenticatorCallback callback) {
        // A missing access token fails at once without a network call; the refresh and ID tokens
        // may be null and are passed on as they are.
        if (credentials == null || credentials.getAccessToken() == null) {
            callback.onFailure(WebSessionError.INCOMPLETE_CREDENTIALS);
            return;
        }

        DataManager.refreshWebToken(
                credentials.getAccessToken(),
                credentials.getRefreshToken(),
                Authenticator.CLIENT_ID,
                credentials.getIdToken(),
                new AuthenticatorCallback() {
                    @Override
                    public void onSuccess(JsessionId jSessionId) {
                        // The session is stored before the caller is told, so getJsessionId
                        // already returns it inside the caller's onSuccess.
                        jsessionId = jSessionId;
                        callback.onSuccess(jSessionId);
                    }

                    @Override
                    public void onFailure(WebSessionError error) {
                        callback.onFailure(error);
                    }
                });
    }
}
