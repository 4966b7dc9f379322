/*
 * Parcelable pair of a movie id and a trailer URL that can also extract a video id from
 * YouTube-style URLs. Only the two strings are parceled; the pattern is an instance field, so
 * every instance, including one rebuilt from a parcel, compiles its own copy.
 */
package com.dalnevia.models.movie

import android.os.Parcel
import android.os.Parcelable
import java.util.regex.Pattern

class MovieTrailerModel(private val movieId: String, val trailerUrl: String):  Parcelable {
    constructor(parcel: Parcel): this (
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(movieId)
        parcel.writeString(trailerUrl)
    }

    companion object CREATOR : Parcelable.Creator<MovieTrailerModel> {
        override fun createFromParcel(parcel: Parcel): MovieTrailerModel {
            return MovieTrailerModel(parcel)
        }

        override fun newArray(size: Int): Array<MovieTrailerModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Group 3 captures the text after an optional "v=" up to the first #, & or ?.
     */
    private val youtubeRegex = Pattern.compile(
        "^.*(youtu.be\\/|v\\/|embed\\/|watch\\?|youtube.com\\/user\\/[^#]*#([^\\/]*?\\/)*)\\??v?=?([^#\\&\\?]*).*"
    )

    fun getTrailerId() : String? {
        if (trailerUrl.isNotEmpty()) {
            val matcher = youtubeRegex.matcher(trailerUrl)
            if (matcher.matches()) {
                // For example, ".../watch?v=abc&t=1" gives "abc"; an empty URL or a URL that does
                // not match yields null.
                return matcher.group(3)
            }
        }
        return null
    }

}
