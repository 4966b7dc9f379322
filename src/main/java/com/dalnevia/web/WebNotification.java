/*
 * Holds a notification description that page scripts send as JSON and that Gson fills in. It adds
 * helpers to test optional fields and to convert the trigger text to epoch milliseconds. A payload
 * or trigger that cannot be parsed yields null or -1 rather than an exception.
 */
package com.dalnevia.web;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.utils.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class WebNotification {

  /**
   * Date, a literal T, hours and minutes, then a numeric zone offset such as +0300; seconds are
   * not accepted.
   */
  private static final String TRIGGER_PATTERN = "yyyy-MM-dd'T'HH:mmZ";

  public static final String USER_INFO_URL = "url";

  public static WebNotification fromJson(String payload) {
    if (payload == null || payload.isEmpty()) {
      return null;
    }

    Gson gson = new Gson();
    try {
      // Gson fills the private fields by reflection, and keys absent from the JSON leave their
      // fields null.
      return gson.fromJson(payload, WebNotification.class);
    } catch (JsonSyntaxException ignored) {
      return null;
    }
  }

  private String identifier;
  private String key;
  private String trigger;
  private String title;
  private String body;
  private String type;
  private Map<String, String> userInfo;

  private WebNotification() {
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getKey() {
    return key;
  }

  public boolean hasTrigger() {
    return !TextUtils.isEmpty(trigger);
  }

  public String getTrigger() {
    return trigger;
  }

  public String getTitle() {
    return title;
  }

  public String getBody() {
    return body;
  }

  public String getType() { return type; }

  public boolean hasUserInfo() {
    return userInfo != null && !userInfo.isEmpty();
  }

  public Map<String, String> getUserInfo() {
    return userInfo;
  }

  /**
   * Returns -1 when there is no trigger. A parse error is also reported to the crash manager
   * before -1 is returned. The pattern is parsed with the app locale.
   */
  long triggerAsMilliseconds() {
    if (!hasTrigger()) {
      return -1L;
    }

    SimpleDateFormat format = new SimpleDateFormat(TRIGGER_PATTERN, AppSettings.getLocale());
    Date date;
    try {
      date = format.parse(trigger);
    } catch (ParseException e) {
      CrashManager.Companion.getSharedCrashManager().logCrash(e);
      return -1;
    }

    if (date == null) {
      return -1;
    }

    return date.getTime();
  }
}
