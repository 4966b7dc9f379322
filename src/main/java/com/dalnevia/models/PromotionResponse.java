package com.dalnevia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Promotion are used in home screen to show banners.
 */

public class PromotionResponse
{
    // Will be set to MOBILE_HOMEPAGE_BANNER for main promo banners
    // MOBILE_HOMEPAGE_CVM_BANNER for banners above Cinemas for Members button
    @Expose
    @SerializedName("slot")
    public String slot;

    // The attribute will be used to load image
    @Expose
    @SerializedName("image")
    public String url;

    // action is used only when user clicks on promotion banner. It may point to some
    // URL that would be opened for user, or some client side action should be done
    @Expose
    @SerializedName("url")
    public String action;

    /**
     * Width and height are kept as strings, as sent; any numeric use must parse them.
     */
    @Expose
    @SerializedName("width")
    public String width;

    @Expose
    @SerializedName("height")
    public String height;

    /**
     * Alt text is read here but not copied into Promotion by Promotion.from.
     */
    @Expose
    @SerializedName("alt")
    public String alt;
}
