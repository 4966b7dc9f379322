/*
 * Orders Locational items by straight-line distance in meters from a fixed location, nearest
 * first.
 */
package com.dalnevia.utils;

import android.location.Location;

import com.dalnevia.models.Locational;

import java.util.Comparator;

public class LocationalComparator implements Comparator<Locational> {
    private final Location destination;
    public LocationalComparator(Location destination) {
        this.destination = destination;
    }

    @Override
    public int compare(Locational first, Locational second) {
        Float distanceOne = destination.distanceTo(first.getLocation());
        Float distanceTwo = destination.distanceTo(second.getLocation());

        // Boxed Float compareTo places NaN distances after all others.
        return distanceOne.compareTo(distanceTwo);
    }
}
