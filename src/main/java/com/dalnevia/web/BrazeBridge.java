/*
 * Exposes two methods to page scripts that forward custom events and purchases to the Braze SDK.
 * Each call first parses an optional JSON property string into BrazeProperties. The Braze instance
 * is resolved once, at construction. With a null context, every call still logs and parses but
 * sends nothing.
 */
package com.dalnevia.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.braze.Braze;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class BrazeBridge implements JavascriptHandler {

  private static final String OBJECT_NAME = "BrazeWebInterface";

  /**
   * Empty only when the bridge was built with a null context, so later calls become no-ops rather
   * than failing.
   */
  private final Optional<Braze> braze;

  public BrazeBridge(Context context) {
    if (context == null) {
      this.braze = Optional.empty();
    } else {
      this.braze = Optional.of(Braze.getInstance(context));
    }
  }

  @Override
  public String getObjectName() {
    return OBJECT_NAME;
  }

  @JavascriptInterface
  public void logCustomEvent(String name, String properties) {
    Log.d(OBJECT_NAME, String.format("Logging event %s", name));
    // Parsing runs before the presence check, so malformed JSON is logged as a warning even when
    // no SDK instance is held.
    BrazeProperties props = propertiesFromJson(properties);
    Log.d(OBJECT_NAME, String.valueOf(properties));
    braze.ifPresent(b -> b.logCustomEvent(name, props));
  }

  @JavascriptInterface
  public void logPurchase(String productId, double priceInDollars, String currency, int quantity, String properties) {
    Log.d(OBJECT_NAME, String.format("Logging purchase of %s %s%s x %d", productId, priceInDollars, currency, quantity));
    BrazeProperties props = propertiesFromJson(properties);
    Log.d(OBJECT_NAME, String.valueOf(properties));
    // new BigDecimal(double) keeps the exact binary value of the double rather than its decimal
    // text.
    braze.ifPresent(b -> b.logPurchase(productId, currency, new BigDecimal(priceInDollars), quantity, props));
  }

  /**
   * Null or empty text yields empty properties, and so does text that JSONObject rejects, so
   * callers never receive null.
   */
  private BrazeProperties propertiesFromJson(String properties) {
    if (TextUtils.isEmpty(properties)) {
      return new BrazeProperties();
    }

    BrazeProperties props;
    try {
      props = new BrazeProperties(new JSONObject(properties));
    } catch (JSONException e) {
      Log.w(OBJECT_NAME, "Failed to parse JSON, returning empty properties.", e);
      props = new BrazeProperties();
    }
    return props;
  }
}
