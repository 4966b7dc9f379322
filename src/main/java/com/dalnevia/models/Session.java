/*
 * Builds one cinema showing from a JSON object by hand in the constructor, copying its string
 * fields, stripping the experience text and turning the showtime and display date into Date
 * values. Parse failures are logged and sent to the crash manager instead of thrown, and they
 * leave the affected date null, so assertIntegrity then reports the session as incomplete. The
 * other methods expose the fields and derive sold-out state, 3D status and a split list of filter
 * tags.
 */
package com.dalnevia.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Id;
import com.dalnevia.data.Identifiable;
import com.dalnevia.data.Localised;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DateUtils;
import com.dalnevia.utils.VoxLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Session extends Entity implements Identifiable, Localised, Serializable
{
    public static final String KEY_3D = "3D";
    public static final String DISPLAY_DATE_FORMAT = "yyyyMMdd";
    /**
     * Z reads a numeric zone offset such as +0400, so the showtime string must carry hours,
     * minutes and a zone after the T.
     */
    public static final String SESSION_SHOWTIME_PARSING_FORMAT = "yyyy-MM-dd'T'HH:mmZ";

    @Expose
    @SerializedName("id")
    private String sessionId;

    @Expose
    private String languageCode;

    @Expose
    private String regionCode;

    @Expose
    private String movieId;

    @Expose
    private String movieTitle;

    @Expose
    private String movieClassification;

    @Expose
    private String movieGenre;

    @Expose
    private String cinemaId;

    @Expose
    private String experience;

    @Expose
    private String attributes;

    @Expose
    private int seats;

    @Expose
    private String bookingUrl;

    @Expose
    private String filterTags;

    @Expose
    private Date showtime;

    @Expose
    private String displayTime;

    @Expose
    private Date displayDate;

    /**
     * Every key read below except displayDate must be present, because each value is read
     * directly. A non-object element leaves all fields at their defaults, so assertIntegrity
     * returns false.
     */
    @SuppressWarnings("ConstantConditions")
    public Session(JsonElement jsonElement)
    {
        if (jsonElement.isJsonObject())
        {
            JsonObject sessionObject = jsonElement.getAsJsonObject();

            this.sessionId = sessionObject.get("id").getAsString();
            this.languageCode = sessionObject.get("languageCode").getAsString();
            this.regionCode = sessionObject.get("regionCode").getAsString();
            this.movieId = sessionObject.get("movieId").getAsString();
            this.movieTitle = sessionObject.get("movieTitle").getAsString();
            this.movieClassification = sessionObject.get("movieClassification").getAsString();
            this.movieGenre = sessionObject.get("movieGenre").getAsString();
            this.cinemaId = sessionObject.get("cinemaId").getAsString();
            // Every semicolon is removed from the experience text, so IMAX; becomes IMAX.
            this.experience = sessionObject.get("experience").getAsString().replace(";", "");
            this.attributes = sessionObject.get("attributes").getAsString();
            this.seats = sessionObject.get("seats").getAsInt();
            this.bookingUrl = sessionObject.get("bookingUrl").getAsString();
            this.filterTags = sessionObject.get("filterTags").getAsString();

            String showtimeString = sessionObject.get("showtime").getAsString();

            try
            {
                // If parsing fails, showtime stays null, and that alone makes assertIntegrity
                // fail.
                this.showtime = getShowtimeFormat().parse(showtimeString);
            }
            catch (ParseException e)
            {
                VoxLog.exceptionLog(e);
                CrashManager.Companion.getSharedCrashManager().logCrash(e);
            }

            // displayTime is the five characters after the first T, which is the HH:mm part, so a
            // showtime ending in T18:30+0400 gives 18:30. It is cut from the raw string, so it
            // keeps the source's own clock time whatever the zone.
            int startOfTimeIndex = showtimeString.indexOf("T");
            this.displayTime = showtimeString.substring(startOfTimeIndex + 1, startOfTimeIndex + 6);

            // An explicit displayDate takes priority over the showtime's day. It arrives as an
            // integer, is turned into its decimal digits and parsed as yyyyMMdd, so an eight-digit
            // value reads as year, month and day.
            if (sessionObject.has("displayDate"))
            {
                int displayDateInt = sessionObject.get("displayDate").getAsInt();

                try
                {
                    this.displayDate = getDisplayDateFormat().parse(Integer.toString(displayDateInt));
                }
                catch (ParseException e)
                {
                    VoxLog.exceptionLog(e);
                    CrashManager.Companion.getSharedCrashManager().logCrash(e);
                }
            }
            else
            {
                // Without displayDate, the date comes from the parsed showtime with its time of
                // day removed by DateUtils.
                this.displayDate = DateUtils.stripTimeFromDate(this.showtime);
            }
        }
    }

    @Override
    public String toString()
    {
        return "Session{" +
                "sessionId='" + sessionId + '\'' +
                ", languageCode='" + languageCode + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", movieId='" + movieId + '\'' +
                ", movieTitle='" + movieTitle + '\'' +
                ", movieClassification='" + movieClassification + '\'' +
                ", movieGenre='" + movieGenre + '\'' +
                ", cinemaId='" + cinemaId + '\'' +
                ", experience='" + experience + '\'' +
                ", attributes='" + attributes + '\'' +
                ", seats=" + seats +
                ", showtime=" + showtime +
                ", displayTime='" + displayTime + '\'' +
                ", displayDate=" + displayDate +
                ", bookingUrl='" + bookingUrl + '\'' +
                ", filterTags='" + filterTags + '\'' +
                '}';
    }

    /**
     * Only exactly zero seats counts as sold out.
     */
    public boolean isSoldOut()
    {
        return (getSeats() == 0);
    }

    public boolean is3d()
    {
        // A null attributes string means not 3D; otherwise any 3d in any letter case matches, so
        // RealD 3D counts.
        if (this.attributes != null)
        {
            return this.attributes.toLowerCase().contains(Session.KEY_3D.toLowerCase());
        }

        return false;
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat keeps mutable state and must
     * not be shared between threads; it uses the app's configured locale.
     */
    public SimpleDateFormat getShowtimeFormat()
    {
        return new SimpleDateFormat(Session.SESSION_SHOWTIME_PARSING_FORMAT, AppSettings.getLocale());
    }

    /**
     * It is static so the display-date pattern can be used without a session, and it also returns
     * a fresh formatter on each call.
     */
    public static SimpleDateFormat getDisplayDateFormat()
    {
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, AppSettings.getLocale());
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    public String getRegionCode()
    {
        return regionCode;
    }

    public String getMovieId()
    {
        return movieId;
    }

    public String getMovieTitle()
    {
        return movieTitle;
    }

    public String getMovieClassification()
    {
        return movieClassification;
    }

    public String getMovieGenre()
    {
        return movieGenre;
    }

    public String getCinemaId()
    {
        return cinemaId;
    }

    public String getExperience()
    {
        return experience;
    }

    public String getAttributes()
    {
        return attributes;
    }

    public int getSeats()
    {
        return seats;
    }

    public Date getShowtime()
    {
        return showtime;
    }

    public String getDisplayTime()
    {
        return displayTime;
    }

    public Date getDisplayDate()
    {
        return displayDate;
    }

    public String getBookingUrl()
    {
        return bookingUrl;
    }

    public String getFilterTags()
    {
        return filterTags;
    }

    /**
     * Tags are separated by a double colon, so a::b gives [a, b]. split drops trailing empty
     * pieces, and the result is a fixed-size list backed by the array.
     */
    public List<String> getFilterTagsAsList()
    {
        return Arrays.asList(filterTags.split("::"));
    }

    @Override
    public Id getId()
    {
        return Id.of(sessionId);
    }

    /**
     * Title, genre, classification, seats and the two codes are not checked; a failed showtime or
     * display-date parse makes this false.
     */
    @Override
    public boolean assertIntegrity()
    {
        return sessionId != null &&
                movieId != null &&
                cinemaId != null &&
                experience != null &&
                attributes != null &&
                showtime != null &&
                bookingUrl != null &&
                displayDate != null;
    }
}
