/*
 * Contract for types that can report an Android Location.
 */
package com.dalnevia.models;

import android.location.Location;

public interface Locational {

	Location getLocation();

}
