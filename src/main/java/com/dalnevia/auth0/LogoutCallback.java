package com.dalnevia.auth0;

/**
 * Result of ending the web session on the server; the failure carries the cause when one is known.
 */
public interface LogoutCallback {
    /**
     * Authenticator.logout maps both results onto its GenericCallback and drops the error.
     */
    void onSuccess();
    void onFailure(Throwable error);
}
