/*
 * Receives notification JSON from page scripts, turns it into a WebNotification and schedules it
 * as a deferred booking notification. For the order sub-type it first records an analytics event.
 * That event copies cinema and movie details from the userInfo map and looks up the cinema to add
 * its short code. Empty or invalid JSON is dropped before anything is logged or scheduled.
 */
package com.dalnevia.web;

import android.webkit.JavascriptInterface;

import com.dalnevia.Application;
import com.dalnevia.analytics.braze.BrazeManager;
import com.dalnevia.analytics.braze.EventName;
import com.dalnevia.analytics.braze.Key;
import com.dalnevia.analytics.braze.Properties;
import com.dalnevia.data.CinemaProvider;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.notifications.DeferredNotification;
import com.dalnevia.notifications.Notifications;
import com.dalnevia.notifications.Tag;
import com.dalnevia.utils.AppSettings;

public class IEatNotificationJavascriptHandler implements JavascriptHandler {

  private static final String OBJECT_NAME = "iEatNotificationHandler";

  @Override
  public String getObjectName() {
    return OBJECT_NAME;
  }

  @JavascriptInterface
  public void handle(String json) {
    WebNotification notification = WebNotification.fromJson(json);
    if (notification == null) {
      return;
    }

    // The comparison uses the enum constant's name, so the page must send that exact name as its
    // type.
    if (notification.getType().equals(DeferredNotification.SubType.IEAT_ORDER.name())) {
      // The trigger time is -1 when the trigger is missing or cannot be parsed.
      Properties.Builder props = Properties.collection()
          .add(Key.TRIGGER_TIME, notification.triggerAsMilliseconds());

      if (notification.hasUserInfo()) {
        String cinemaSlug = notification.getUserInfo().get("cinema_slug");
        props.add(Key.URL, notification.getUserInfo().get("url"))
            .add(Key.CINEMA_NAME, notification.getUserInfo().get("cinema_name"))
            .add(Key.CINEMA_SLUG, cinemaSlug)
            .add(Key.MOVIE_TITLE, notification.getUserInfo().get("movie_title"))
            .add(Key.MOVIE_SLUG, notification.getUserInfo().get("movie_slug"));

        // The lookup uses the current app locale; a null result just leaves the short code out of
        // the event.
        Cinema cinema = CinemaProvider.fetch(AppSettings.getLocale(), cinemaSlug);
        if (cinema != null) {
          props.add(Key.SHORTCODE, cinema.getShortCode());
        }
      }

      BrazeManager.shared()
          .logEvent(Application.getContext(), EventName.BOOKING_WITHOUT_IEAT, props);
    }

    // Runs for every parsed notification, not only the order sub-type. The type string must match
    // a SubType constant name, since valueOf throws for anything else.
    Notifications.schedule(
        DeferredNotification.create(Tag.BOOKING, notification.triggerAsMilliseconds())
            .title(notification.getTitle())
            .body(notification.getBody())
            .type(DeferredNotification.SubType.valueOf(notification.getType()))
            .userInfo(notification.getUserInfo())
            .finalise()
    );
  }
}
