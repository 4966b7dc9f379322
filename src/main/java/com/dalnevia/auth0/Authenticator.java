package com.dalnevia.auth0;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.Nullable;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.jwt.JWT;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.dalnevia.Application;
import com.dalnevia.GenericCallback;
import com.dalnevia.auth0.models.JsessionId;
import com.dalnevia.auth0.models.WebSessionError;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VoxLog;

/**
 * The signed-in user's Auth0 credentials: kept by Auth0's credentials manager in shared
 * preferences, obtained through Auth0's hosted login page in the browser, and exchanged for a web
 * session through AuthenticationBridge.
 */
public class Authenticator {

    /**
     * Used both for the Auth0 account and in the web session exchange.
     */
    static final String CLIENT_ID = "YOUR_AUTH0_CLIENT_ID";
    // offline_access asks for a refresh token, which the web session exchange sends along.
    private static final String SCOPE = "openid profile email offline_access";
    /**
     * getMafid reads the ID token straight from storage under this key.
     */
    private static final String KEY_ID_TOKEN = "com.auth0.id_token";
    private static final String MAFID_CLAIM = "mafid";

    private static Auth0 account;
    private static SharedPreferencesStorage storage;
    private static CredentialsManager credentialsManager;

    private Authenticator() { }

    /**
     * Built once, on first use; OIDC-conformant mode is set before any login or credentials call
     * uses it.
     */
    private static Auth0 account() {
        if (account == null) {
            account = new Auth0(CLIENT_ID, AppSettings.getAuth0Domain());
            account.setOIDCConformant(true);
        }
        return account;
    }

    /**
     * This is the only place storage is assigned, so code that reads storage must first go through
     * manager().
     */
    private static CredentialsManager manager() {
        if (credentialsManager == null) {
            storage = new SharedPreferencesStorage(Application.getContext());
            credentialsManager = new CredentialsManager(new AuthenticationAPIClient(account()), storage);
        }
        return credentialsManager;
    }

    public static boolean hasValidCredentials() {
        return manager().hasValidCredentials();
    }

    /**
     * The member id carried in the stored ID token, or null when signed out or when the token has
     * no such claim.
     */
    @Nullable
    public static String getMafid() {
        // This check also goes through manager(), which creates storage on first use; without it
        // storage could still be null below.
        if (!hasValidCredentials()) {
            return null;
        }
        String idToken = storage.retrieveString(KEY_ID_TOKEN);
        if (TextUtils.isEmpty(idToken)) {
            return null;
        }
        // A malformed token throws; it is logged and treated as having no member id.
        try {
            return new JWT(idToken).getClaim(MAFID_CLAIM).asString();
        } catch (Exception e) {
            VoxLog.log("ID token could not be decoded: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Stored credentials are handed over (renewed with the refresh token when expired). Without
     * them, and with an activity to start it from, Auth0's login page is opened and the credentials
     * it returns are stored. A failed or cancelled login ends in the credentials manager's own
     * "no credentials" failure.
     */
    public static void credentials(@Nullable Activity activity, BaseCallback<Credentials, CredentialsManagerException> callback) {
        // Without an activity the login page cannot be started, so the credentials manager answers
        // on its own, which fails when nothing is stored.
        if (activity == null || manager().hasValidCredentials()) {
            manager().getCredentials(callback);
            return;
        }

        VoxLog.log("Starting Auth0 web login");
        WebAuthProvider.login(account())
                .withScope(SCOPE)
                .start(activity, new AuthCallback() {
                    @Override
                    public void onFailure(Dialog dialog) {
                        // The dialog tells the user what went wrong; the caller still gets its
                        // answer from the credentials manager.
                        dialog.show();
                        manager().getCredentials(callback);
                    }

                    @Override
                    public void onFailure(AuthenticationException exception) {
                        VoxLog.log("Auth0 login failed: " + exception.getDescription());
                        manager().getCredentials(callback);
                    }

                    @Override
                    public void onSuccess(Credentials credentials) {
                        // A storage failure is only logged: the caller still receives the fresh
                        // credentials, but hasValidCredentials can stay false afterwards.
                        try {
                            manager().saveCredentials(credentials);
                        } catch (RuntimeException e) {
                            VoxLog.log("Auth0 credentials could not be stored: " + e.getLocalizedMessage());
                        }
                        callback.onSuccess(credentials);
                    }
                });
    }

    /**
     * Renews the web session from the stored credentials; fails when signed out.
     */
    public static void refreshSession(@Nullable Context context, GenericCallback callback) {
        if (!hasValidCredentials()) {
            callback.onFailure();
            return;
        }

        // getCredentials can renew expired tokens with the refresh token before the exchange.
        manager().getCredentials(new BaseCallback<Credentials, CredentialsManagerException>() {
            @Override
            public void onSuccess(Credentials credentials) {
                AuthenticationBridge.refreshWebSession(credentials, new AuthenticatorCallback() {
                    @Override
                    public void onSuccess(JsessionId jSessionId) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(WebSessionError error) {
                        VoxLog.log("Web session refresh failed: " + error);
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onFailure(CredentialsManagerException exception) {
                VoxLog.log("Credentials Manager error: " + exception.getLocalizedMessage());
                callback.onFailure();
            }
        });
    }

    /**
     * Forgets the stored credentials and the web session here at once, then ends the web session
     * on the server; the callback, if any, follows the server's answer.
     */
    public static void logout(Context context, @Nullable GenericCallback callback) {
        // Read before clear(), because it is needed to end the session on the server.
        JsessionId jsessionId = AuthenticationBridge.getJsessionId();

        // Local sign-out happens before the server call, so the user stays signed out here even
        // when the server call fails.
        manager().clearCredentials();
        AuthenticationBridge.clear();
        // JsessionWebView.configure sets the cookie without an expiry, so this also removes the
        // JSESSIONID cookie.
        CookieManager.getInstance().removeSessionCookies(null);

        // With no web session there is nothing to end on the server, so this counts as success.
        if (jsessionId == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // The session is sent in cookie form, for example "JSESSIONID=abc123".
        DataManager.logout("JSESSIONID=" + jsessionId.sessionId, new LogoutCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The error is dropped; GenericCallback carries no cause.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
