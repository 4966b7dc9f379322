/*
 * Keeps the subset of a cinema used for selecting one: id, name, slug, coordinates, closure,
 * timezone and short code. It can be built field by field, from an id alone, or by copying a
 * Cinema. Its own ALL_CINEMAS_OPTION reuses Cinema.ALL_CINEMAS_ID and the same resource string, so
 * both sentinels share that id and label.
 */
package com.dalnevia.models.cinema;

import android.location.Location;

import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.models.Locational;

public class CinemaSelectorModel implements Locational {

    /**
     * Only the id and name of this sentinel are set, so its coordinates stay 0.0 and getLocation
     * returns 0,0.
     */
    public final static CinemaSelectorModel ALL_CINEMAS_OPTION = new CinemaSelectorModel(Cinema.ALL_CINEMAS_ID);

    static {
        ALL_CINEMAS_OPTION.name = Application.getContext().getString(R.string.cinema_selector_all_cinemas);
    }

    private String id;
    private String name;
    private String slug;
    private double latitude;
    private double longitude;
    private String closure;
    private String timezone;
    private String shortCode;

    public CinemaSelectorModel(String id, String name, String slug, double latitude, double longitude, String closure, String timezone, String shortCode) {
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.latitude = latitude;
        this.longitude = longitude;
        this.closure = closure;
        this.timezone = timezone;
        this.shortCode = shortCode;
    }

    /**
     * Leaves every field except id null, and leaves both coordinates at 0.0.
     */
    public CinemaSelectorModel(String id) {
        this.id = id;
    }

    public CinemaSelectorModel(Cinema cinema) {
        // A null Cinema gives an object with all strings null and both coordinates 0.0, instead of
        // throwing.
        if (cinema != null) {
            id = cinema.getCinemaId();
            name = cinema.getName();
            slug = cinema.getSlug();
            latitude = cinema.getLatitude();
            longitude = cinema.getLongitude();
            closure = cinema.getClosure();
            timezone = cinema.getTimeZone();
            shortCode = cinema.getShortCode();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getClosure() {
        return closure;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getShortCode() {
        return shortCode;
    }

    @Override
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
