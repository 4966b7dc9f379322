/*
 * Classification entity keyed by its code, with an optional image URL, that can travel as a Parcel
 * or through Java serialization. The Parcel constructor, CREATOR and writeToParcel form one round
 * trip, and getId and assertIntegrity both depend on code being set.
 */
package com.dalnevia.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Id;
import com.dalnevia.data.Identifiable;

import java.io.Serializable;

public class Classification extends Entity implements Identifiable, Parcelable, Serializable {
    @Expose
    private String code;

    @Expose
    private String imageUrl;

    /**
     * Reads in the same order writeToParcel writes, code then imageUrl; changing one order without
     * the other swaps the two values.
     */
    protected Classification(Parcel in) {
        code = in.readString();
        imageUrl = in.readString();
    }

    @SuppressWarnings("UnusedDeclaration")
    private Classification() {
    }

    public static final Creator<Classification> CREATOR = new Creator<Classification>() {
        @Override
        public Classification createFromParcel(Parcel in) {
            return new Classification(in);
        }

        @Override
        public Classification[] newArray(int size) {
            return new Classification[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "Classification{" +
                "code='" + code + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    @Nullable
    @Override
    public Id getId() {
        // The id tracks code, so setCode also changes the id.
        return Id.of(getCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(imageUrl);
    }

    @Override
    public boolean assertIntegrity() {
        // Only code is required; a null imageUrl still passes.
        return code != null;
    }

}
