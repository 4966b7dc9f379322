/*
 * Gson model for a web session reply, mapping the JSON keys sessionId and error.
 */
package com.dalnevia.auth0.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WebSessionResponseData {
    @SerializedName("sessionId")
    @Expose
    public String sessionId;

    @SerializedName("error")
    @Expose
    public String error;
}
