/*
 * One themed rendition of an image, parsed from a JSON object holding a theme name, a URL and
 * nested dimensions.
 */
package com.dalnevia.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.Locale;

public class ImageVariant {
  @Expose
  private Theme theme;

  @Expose
  private String url;

  @Expose
  private int height;

  @Expose
  private int width;

  public ImageVariant(JsonObject object) {
    if (object.isJsonObject()) {
      JsonObject variantJsonObject = object.getAsJsonObject();

      // Upper-casing with Locale.ROOT turns a theme of dark into DARK whatever the device locale.
      // A name other than STANDARD, LIGHT or DARK makes valueOf throw IllegalArgumentException.
      theme = Theme.valueOf(variantJsonObject.get("theme").getAsString().toUpperCase(Locale.ROOT));
      url = variantJsonObject.get("url").getAsString();

      JsonObject dimension = variantJsonObject.get("dimensions").getAsJsonObject();
      height = dimension.get("height").getAsInt();
      width = dimension.get("width").getAsInt();
    }
  }

  public ImageVariant.Theme getTheme() {
    return theme;
  }

  public String getUrl() {
    return url;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public enum Theme {
    STANDARD, LIGHT, DARK
  }
}
