package com.dalnevia.auth0;

import android.content.Context;

/**
 * A web page waiting to be opened once the user has chosen to sign in or to continue as a guest.
 * It carries either the context it was asked from or a callback that receives the web session.
 */
public class WebPresentationAction {

    private final Context context;
    private final AuthenticatorCallback callback;
    private final String url;
    private final String screenTitle;

    /**
     * Only the factories call this, so exactly one of context and callback is set, unless a null
     * is passed in.
     */
    private WebPresentationAction(Context context, AuthenticatorCallback callback, String url, String screenTitle) {
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.screenTitle = screenTitle;
    }

    public static WebPresentationAction of(Context context, String url, String screenTitle) {
        return new WebPresentationAction(context, null, url, screenTitle);
    }

    public static WebPresentationAction of(AuthenticatorCallback callback, String url, String screenTitle) {
        return new WebPresentationAction(null, callback, url, screenTitle);
    }

    public boolean hasCallback() {
        return callback != null;
    }

    /**
     * Null for actions built with a context.
     */
    public AuthenticatorCallback getCallback() {
        return callback;
    }

    /**
     * Only whether a context is held is exposed; the context itself is never handed out.
     */
    public boolean hasContext() {
        return context != null;
    }

    public String getUrl() {
        return url;
    }

    public String getScreenTitle() {
        return screenTitle;
    }
}
