/*
 * Parcelable movie record with identifiers, trailer URL, title, cast, language and an optional
 * classification, so it can pass between Android components. writeToParcel writes the six strings
 * and then the classification, and the parcel constructor reads them back in that same order, so
 * the two must always change together.
 */
package com.dalnevia.models

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

class MovieAnalytics(val id: String, val slug: String, val trailerUrl: String, val title: String, val cast: String, val language: String, var classification: Classification?): Parcelable {
    /**
     * A null string read from the parcel becomes the text "null" through toString rather than
     * failing.
     */
    constructor(parcel: Parcel): this (
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and later use the typed overload; older versions fall back to the deprecated
            // untyped one.
            parcel.readParcelable(Classification::class.java.classLoader, Classification::class.java)
        } else {
            @Suppress("DEPRECATION")
            parcel.readParcelable(Classification::class.java.classLoader)
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(slug)
            writeString(trailerUrl)
            writeString(title)
            writeString(cast)
            writeString(language)
            writeParcelable(classification, flags)
        }
    }

    /**
     * The Android framework uses this to rebuild instances and arrays from parcels.
     */
    companion object CREATOR : Parcelable.Creator<MovieAnalytics> {
        override fun createFromParcel(parcel: Parcel): MovieAnalytics {
            return MovieAnalytics(parcel)
        }

        override fun newArray(size: Int): Array<MovieAnalytics?> {
            return arrayOfNulls(size)
        }
    }
}
