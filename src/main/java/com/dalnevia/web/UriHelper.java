/*
 * Compares a URI's path with a string after removing a leading /ar segment. A null URI or null
 * path always compares false.
 */
package com.dalnevia.web;

import android.net.Uri;

import java.util.Optional;

public class UriHelper {

  public static boolean pathEquals(Uri uri, String matcher) {
    return stripLanguage(uri)
        .map(path -> path.equals(matcher))
        .orElse(false);
  }

  public static boolean pathStartsWith(Uri uri, String prefix) {
    return stripLanguage(uri)
        .map(path -> path.startsWith(prefix))
        .orElse(false);
  }

  private static Optional<String> stripLanguage(Uri uri) {
    if (uri == null || uri.getPath() == null) {
      return Optional.empty();
    } else if (uri.getPath().startsWith("/ar/")) {
      // For example, /ar/movies becomes /movies. A bare /ar does not start with /ar/ and is kept
      // unchanged.
      return Optional.of(uri.getPath().replaceFirst("/ar", ""));
    } else {
      return Optional.of(uri.getPath());
    }
  }
}
