/*
 * Parcelable region choice holding region and language codes with their display names, an image
 * URL and a base URL. All six fields travel as strings in declaration order, so writeToParcel and
 * the parcel constructor must keep the same sequence.
 */
package com.dalnevia.models

import android.os.Parcel
import android.os.Parcelable

class RegionSelectionModel (
    val regionCode: String,
    val regionName: String,
    val languageCode: String,
    val languageName: String,
    val imageUrl: String,
    val baseUrl: String): Parcelable {
    /**
     * A null string in the parcel becomes the text "null" through toString instead of throwing.
     */
    constructor(parcel: Parcel): this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(regionCode)
        parcel.writeString(regionName)
        parcel.writeString(languageCode)
        parcel.writeString(languageName)
        parcel.writeString(imageUrl)
        parcel.writeString(baseUrl)
    }

    companion object CREATOR : Parcelable.Creator<RegionSelectionModel> {
        override fun createFromParcel(parcel: Parcel): RegionSelectionModel {
            return RegionSelectionModel(parcel)
        }

        override fun newArray(size: Int): Array<RegionSelectionModel?> {
            return arrayOfNulls(size)
        }
    }
}
