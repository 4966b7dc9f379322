/*
 * Static helpers that act only for pages on one allowed host. They inject bundled scripts into a
 * WebView and attach handler objects under their own names. Both entry points share the same URL
 * gate. It requires that host or one of its subdomains, plus a path that does not start with
 * /assets.
 */
package com.dalnevia.web;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.dalnevia.utils.ResourceLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public class JavascriptBridge {

  private JavascriptBridge() {
    // Unused.
  }

  public static void injectLocalScripts(WebView view, String url) {
    if (view == null || !canModify(url)) {
      return;
    }

    // Every JavascriptResource constant is loaded, each appended as its own script tag at the end
    // of the body.
    EnumSet.allOf(JavascriptResource.class)
        .forEach(resource -> loadResource(view, resource));
  }

  public static void registerHandlers(WebView view, String url, JavascriptHandler... handlers) {
    registerHandlers(view, url, Arrays.asList(handlers));
  }

  public static void registerHandlers(WebView view, String url, Collection<JavascriptHandler> handlers) {
    if (handlers == null || !canModify(url)) {
      return;
    }

    // Each handler becomes a page global named by its getObjectName() value.
    handlers.forEach(handler -> view.addJavascriptInterface(handler, handler.getObjectName()));
  }

  private static boolean canModify(String url) {
    if (url == null) {
      return false;
    }
    return canModify(Uri.parse(url));
  }

  /**
   * The host comparison ignores case. A null host or path fails, and so does an allowed host whose
   * path begins with /assets, for example /assets/x.
   */
  private static boolean canModify(Uri uri) {
    String host = uri.getHost();
    String path = uri.getPath();

    return host != null &&
        (host.equalsIgnoreCase("moviehouse.example") || host.toLowerCase().endsWith(".moviehouse.example")) &&
        path != null && !path.startsWith("/assets");
  }

  private static void loadResource(WebView view, JavascriptResource resource) {
    String raw = null;
    try {
      // A failed read leaves raw null, so that resource is skipped with no error.
      raw = ResourceLoader.fromClasspath(view.getContext(), resource);
    } catch (IOException ignored) {
    }

    if (raw != null) {
      // Base64 without line breaks lets the script text sit inside a single-quoted JavaScript
      // string without escaping; the page decodes it with atob.
      String encoded = Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
      String script = "javascript:(" +
          "function() {" +
          "var parent = document.getElementsByTagName('body').item(0);" +
          "var script = document.createElement('script');" +
          "script.type = 'text/javascript';" +
          "script.innerHTML = window.atob('" + encoded + "');" +
          "parent.appendChild(script)" +
          "})()";
      view.loadUrl(script);
    }
  }
}
