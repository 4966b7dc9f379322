package com.dalnevia.auth0;

import com.dalnevia.auth0.models.JsessionId;
import com.dalnevia.auth0.models.WebSessionError;

/**
 * Result of exchanging the signed-in user's tokens for a web session.
 */
public interface AuthenticatorCallback {
    void onSuccess(JsessionId jSessionId);
    /**
     * Also called without a network request when the credentials lack an access token.
     */
    void onFailure(WebSessionError error);
}
