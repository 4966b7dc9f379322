/*
 * Exposes a single method that lets page scripts hand an abandon URL to the owning fragment, and
 * does nothing when built without one.
 */
package com.dalnevia.web;

import android.webkit.JavascriptInterface;

import com.dalnevia.fragments.AbandonableWebFragment;

public class OrderAbandonUrlJavascriptHandler implements JavascriptHandler {

  private static final String OBJECT_NAME = "orderAbandonUrlHandler";

  private final AbandonableWebFragment fragment;

  public OrderAbandonUrlJavascriptHandler(AbandonableWebFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public String getObjectName() {
    return OBJECT_NAME;
  }

  @JavascriptInterface
  public void handle(String url) {
    // A null fragment means the call is ignored without error.
    if (fragment != null) {
      fragment.updateAbandonUrl(url);
    }
  }
}
