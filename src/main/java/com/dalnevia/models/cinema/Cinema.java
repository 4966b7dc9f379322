/*
 * Holds one cinema's record as read from JSON by Gson, with the JSON key "id" mapped to cinemaId
 * and language and region codes kept for localised lookups. A single shared ALL_CINEMAS_OPTION
 * instance, filled in by the static block when the class is first initialised, stands for choosing
 * every cinema. Its id is the fixed ALL_CINEMAS_ID and its name is read from a string resource
 * through Application.getContext(). Instances sort by name and hand out their coordinates as an
 * Android Location.
 */
package com.dalnevia.models.cinema;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Id;
import com.dalnevia.data.Identifiable;
import com.dalnevia.data.Localised;
import com.dalnevia.models.Locational;

import java.io.Serializable;

// ID set to all for the ALL_CINEMAS option & name set to a localised string from the resources
public class Cinema extends Entity implements Serializable, Locational, Identifiable, Localised, Comparable<Cinema> {
    public static final String ALL_CINEMAS_ID = "allCinemas";

    /**
     * Every caller sees this one object, so setName or setClosure on it changes the label for all
     * of them.
     */
    public static final Cinema ALL_CINEMAS_OPTION = new Cinema();
    static {
        ALL_CINEMAS_OPTION.name = Application.getContext().getString(R.string.cinema_selector_all_cinemas);
        // setCinemaId is private, and the static block can call it only because the block runs
        // inside the class.
        ALL_CINEMAS_OPTION.setCinemaId(Cinema.ALL_CINEMAS_ID);
    }

    @Expose
    @SerializedName("id")
    private String cinemaId;
    @Expose
    private String languageCode;
    @Expose
    private String regionCode;
    @Expose
    private String slug;
    /**
     * A primitive double, so when the JSON has no latitude the field keeps Java's default of 0.0.
     * The same holds for longitude.
     */
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private String name;
    @Expose
    private String address;
    @Expose
    private String phone;
    @Expose
    private String parking;
    @Expose
    private String transport;
    @Expose
    private String experiences;
    @Expose
    private String timezone;
    @Expose
    private String shortCode;
    @Expose
    private String closure;

    @Override
    public String toString() {
        return "LocalisedCinema{" +
                "cinemaId='" + cinemaId + '\'' +
                ", languageCode='" + languageCode + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", slug='" + slug + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", parking='" + parking + '\'' +
                ", transport='" + transport + '\'' +
                ", experiences='" + experiences + '\'' +
                ", timezone='" + timezone + '\'' +
                ", shortCode='" + shortCode + '\'' +
                ", closure='" + closure + '\'' +
                '}';
    }

    public String getCinemaId() {
        return cinemaId;
    }

    private void setCinemaId(String cinemaId) {
        this.cinemaId = cinemaId;
    }

    @Override
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String getRegionCode() {
        return regionCode;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public Location getLocation() {
        // A new Location is built on every call and carries only latitude and longitude, so
        // changing it leaves this cinema untouched.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getParking() {
        return parking;
    }

    public String getTransport() {
        return transport;
    }

    public String getExperiences() {
        return experiences;
    }

    public String getTimeZone() {
        return timezone;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getClosure() {
        return closure;
    }

    public void setClosure(String closure) {
        this.closure = closure;
    }

    @Override
    public Id getId() {
        // Wraps the raw cinemaId in the data layer's Id type for Identifiable.
        return Id.of(cinemaId);
    }

    @Override
    public int compareTo(Cinema other) {
        // String.compareTo orders by character code and is case-sensitive, so "Zeta" sorts before
        // "alpha". A null name on either side throws NullPointerException.
        return name.compareTo(other.name);
    }

    @Override
    public boolean assertIntegrity() {
        // Only these four fields are checked, so a cinema with no address, phone or coordinates
        // still passes.
        return name != null && cinemaId != null && regionCode != null && experiences != null;
    }
}
