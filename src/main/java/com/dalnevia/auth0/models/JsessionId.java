/*
 * Holds an access token and a session id and makes the pair Parcelable so Android components can
 * pass it. The parcel constructor must read the two strings in the same order writeToParcel writes
 * them, token then session id. If the order is swapped, the token and the id trade places on the
 * receiving side.
 */
package com.dalnevia.auth0.models;

import android.os.Parcel;
import android.os.Parcelable;

public class JsessionId implements Parcelable {

    public String accessToken;
    public String sessionId;

    public JsessionId(String token, String id) {
        this.accessToken = token;
        this.sessionId= id;
    }

    protected JsessionId(Parcel in) {
        accessToken = in.readString();
        sessionId = in.readString();
    }

    public static final Creator<JsessionId> CREATOR = new Creator<JsessionId>() {
        @Override
        public JsessionId createFromParcel(Parcel in) {
            return new JsessionId(in);
        }

        @Override
        public JsessionId[] newArray(int size) {
            return new JsessionId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(sessionId);
    }
}
