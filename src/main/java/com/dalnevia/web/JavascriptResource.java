/*
 * Lists the bundled scripts injected into pages, mapping each one to a path under
 * assets/javascript.
 */
package com.dalnevia.web;

import com.dalnevia.utils.Resource;

public enum JavascriptResource implements Resource {

  CORE("core.js"),
  ORDER("order.js");

  private static final String PATH_FORMAT = "assets/javascript/%s";

  private final String file;

  JavascriptResource(String file) {
    this.file = file;
  }

  @Override
  public String getPath() {
    // For example, CORE resolves to assets/javascript/core.js.
    return String.format(PATH_FORMAT, file);
  }
}
