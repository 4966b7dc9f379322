/*
 * Common contract for objects exposed to page scripts, each naming the global it is registered
 * under.
 */
package com.dalnevia.web;

import android.webkit.JavascriptInterface;

public interface JavascriptHandler {

  /**
   * Lets scripts read back the registered name.
   */
  @JavascriptInterface
  default String object() {
    return getObjectName();
  }

  String getObjectName();
}
