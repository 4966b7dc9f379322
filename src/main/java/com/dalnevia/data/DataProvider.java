/*
 * Reports on the in-memory data. isStale flags an empty session store only for production and UAT
 * builds. isValid asks the store whether sessions, cinemas, movies, experiences and regions all
 * have data.
 */
package com.dalnevia.data;

import com.dalnevia.Application;
import com.dalnevia.models.Experience;
import com.dalnevia.models.Region;
import com.dalnevia.models.Session;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.models.movie.Movie;

public class DataProvider {

    public static boolean isStale() {
        if (Application.BUILD_TYPE.isProduction() || Application.BUILD_TYPE.isUat()) {
            return InMemoryDataStore.shared().count(Session.class) == 0;
        }
        // Other build types never count as stale, whatever the store holds.
        return false;
    }

    public static boolean isValid() {
        return InMemoryDataStore.shared().hasData(Session.class, Cinema.class, Movie.class,
            Experience.class, Region.class);
    }
}
