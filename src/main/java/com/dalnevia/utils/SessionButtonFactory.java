/*
 * Builds one tappable showtime button from a Session and reports selections. sessionButton
 * inflates a wide layout for 3D sessions and a normal layout otherwise. It picks a sold-out or
 * regular background, greys and strikes through sold-out text, and shows the time in 12-hour form
 * with a dimmed " 3D" suffix. Only sessions that are not sold out get a click listener. That
 * listener first sends an analytics event through trackSession, then passes the booking URL to the
 * SessionCallback.
 */
package com.dalnevia.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.auth0.SessionCallback;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.data.CinemaProvider;
import com.dalnevia.data.ExperienceProvider;
import com.dalnevia.data.Id;
import com.dalnevia.data.MovieProvider;
import com.dalnevia.models.Session;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.models.movie.Movie;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.json.JSONObject;

public class SessionButtonFactory {

    /**
     * Alpha 180 of 255 gives white at about 70% opacity, used to dim the " 3D" suffix.
     */
    private static final int TRANSLUCENT_WHITE = Color.argb(180, 255, 255, 255);
    /**
     * Pattern for the show_date analytics value: a four-digit year, then month and day, joined by
     * hyphens.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static View sessionButton(Session session, Context context, LayoutInflater inflater, ViewGroup container, SessionCallback callback) {
        final boolean disabled = session.isSoldOut();
        boolean is3D = session.is3d();

        @LayoutRes int viewLayoutResourceId = is3D ? R.layout.view_button_wide : R.layout.view_button;
        TextView sessionButton = (TextView) inflater.inflate(viewLayoutResourceId, container, false);

        if (is3D) {
            @DrawableRes int backgroundId = disabled ? R.drawable.session_soldout_button_wide : R.drawable.session_button_wide;
            sessionButton.setBackgroundResource(backgroundId);
        } else {
            @DrawableRes int backgroundId = disabled ? R.drawable.session_soldout_button : R.drawable.session_button;
            sessionButton.setBackgroundResource(backgroundId);
        }
        @ColorInt int textColour = disabled ? Color.GRAY : Color.WHITE;
        if (disabled) {
            sessionButton.setTextColor(textColour);
            sessionButton.setPaintFlags(sessionButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            sessionButton.setTextColor(textColour);
        }

        String suffixText = is3D ? " 3D" : "";
        final DateUtils dateUtils = new DateUtils();
        // getDisplayTime must be an ISO local time such as "19:30" or "19:30:00". Otherwise
        // LocalTime.parse throws DateTimeParseException and no button is built.
        final LocalTime sessionTime = LocalTime.parse(session.getDisplayTime());
        // The date part is today's date, not the session's, and serves only to give time12 a
        // LocalDateTime.
        final LocalDateTime sessionDateTime = LocalDateTime.of(LocalDate.now(), sessionTime);
        final String formattedTime = dateUtils.time12(sessionDateTime);
        String buttonText = formattedTime + suffixText;
        // For 2D the suffix is empty, so index and length are both 0 and the span is empty. For
        // 3D, if time12 gave "7:30 PM", the text is "7:30 PM 3D" and the span covers characters 7
        // to 10.
        int index = buttonText.indexOf(suffixText);
        int length = suffixText.length();

        SpannableString spannableString = new SpannableString(buttonText);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(TRANSLUCENT_WHITE);
        spannableString.setSpan(foregroundSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setPadding takes pixels, not dp, so this 20-pixel left inset looks smaller on denser
        // screens.
        sessionButton.setPadding(20, 0, 0, 0);
        sessionButton.setText(spannableString);

        // The URL is read once here, and the listener sends this captured value.
        String url = session.getBookingUrl();

        // Sold-out buttons get no listener, so tapping them does nothing.
        if (!disabled) {
            sessionButton.setOnClickListener(v -> {
                // Tracking runs before the callback. trackSession catches its own exceptions, so a
                // tracking failure does not stop onSuccess.
                trackSession(session);
                callback.onSuccess(v, url);
            });
        }
        return sessionButton;
    }

    /**
     * Builds a JSON map of show, movie and venue details and sends it as the session-selected
     * analytics event. An exception thrown while building or sending, for example from a provider
     * fetch or the date format, goes to the crash manager, and the event is then not sent.
     */
    private static void trackSession(Session session) {
        try {
            JSONObject map = new JSONObject();
            // With a null session, only the device field is sent.
            if (session != null) {
                map.put("show_time", session.getDisplayTime());
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, AppSettings.getLocale());
                map.put("show_date", sdf.format(session.getDisplayDate()));

                map.put("movie_experience", ExperienceProvider.fetch(AppSettings.getLocale(), Id.of(session.getExperience())).getName());
                Movie movie = MovieProvider.fetch(AppSettings.getLocale(), Id.of(session.getMovieId()));
                if (movie != null) {
                    map.put("movie_title", movie.getTitle());
                    // movie_rating is added only when both the classification and its code exist.
                    // Genre and language are put even when null, and JSONObject.put with a null
                    // value removes the key rather than storing null.
                    if (movie.getClassification() != null && movie.getClassification().getCode() != null) {
                        map.put("movie_rating", movie.getClassification().getCode());
                    }
                    map.put("movie_genre", movie.getGenre());
                    map.put("movie_language", movie.getLanguage());
                }
                Cinema cinema = CinemaProvider.fetch(AppSettings.getLocale(), Id.of(session.getCinemaId()));
                if (cinema != null) {
                    map.put("show_venue", cinema.getName());
                }
            }
            map.put("device", AppSettings.getDeviceIdentifier());
            AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.SESSION_SELECTED, Application.getContext(), AnalyticsEvent.EventKey.showtimeClicked, map);
        } catch (Exception e) {
            CrashManager.Companion.getSharedCrashManager().logCrash(e);
        }
    }

}
