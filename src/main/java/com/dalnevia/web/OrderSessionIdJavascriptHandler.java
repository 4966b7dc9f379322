/*
 * Exposes a single method that lets page scripts hand an order session id to the owning fragment,
 * and does nothing when built without one.
 */
package com.dalnevia.web;

import android.webkit.JavascriptInterface;

import com.dalnevia.fragments.SessionWebFragment;

public class OrderSessionIdJavascriptHandler implements JavascriptHandler {

  private static final String OBJECT_NAME = "orderSessionIdHandler";

  private final SessionWebFragment fragment;

  public OrderSessionIdJavascriptHandler(SessionWebFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public String getObjectName() {
    return OBJECT_NAME;
  }

  @JavascriptInterface
  public void handle(String sessionId) {
    // A null fragment means the call is ignored without error.
    if (fragment != null) {
      fragment.updateSessionId(sessionId);
    }
  }
}
