package com.dalnevia.models;

import com.google.gson.annotations.Expose;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Localised;

import java.io.Serializable;

/**
 * Banner model built from a PromotionResponse; region and language codes are never set by this
 * class's constructor, so they come only from deserialisation or reflection.
 */
public class Promotion extends Entity implements Localised, Serializable
{
    /**
     * Each constant carries the server slot string a promotion's slot field is compared against.
     */
    public enum Slot
    {
        HOME("MOBILE_HOMEPAGE_BANNER"),
        HOME_CVM("MOBILE_HOMEPAGE_CVM_BANNER");

        private final String position;

        Slot(String position)
        {
            this.position = position;
        }

        public String getPosition()
        {
            return position;
        }
    }

    /**
     * Returns null for a null response so callers can map a list without a separate guard.
     */
    public static Promotion from(PromotionResponse promotionResponse)
    {
        if (promotionResponse == null)
        {
            return null;
        }

        // Argument order must match the constructor; every value is a String, so a swap would
        // still compile.
        return new Promotion(
                promotionResponse.slot,
                promotionResponse.url,
                promotionResponse.action,
                promotionResponse.width,
                promotionResponse.height
        );
    }

    // Region code
    @Expose private String regionCode;

    // Language code
    @Expose private String languageCode;

    /**
     * Will be set to
     * MOBILE_HOMEPAGE_BANNER for main promo banners
     * MOBILE_HOMEPAGE_CVM_BANNER for banners above Cinemas For Members button*/
    @Expose
    private final String slot;
    /**
     * The attribute will be used to load image*/
    @Expose private final String url;
    /** action is used only when user clicks on promotion banner. It may point to some
     * URL that would be opened for user, or some client side action should be done*/
    @Expose private final String action;
    @Expose private final String width;
    @Expose private final String height;


    public Promotion(String slot, String url, String action, String width, String height)
    {
        this.slot = slot;
        this.url = url;
        this.action = action;
        this.width = width;
        this.height = height;
    }

    @Override
    public String getRegionCode()
    {
        return regionCode;
    }

    @Override
    public String getLanguageCode()
    {
        return languageCode;
    }

    public String getSlot()
    {
        return slot;
    }

    public String getUrl()
    {
        return url;
    }

    public String getAction()
    {
        return action;
    }

    public String getWidth()
    {
        return width;
    }

    public String getHeight()
    {
        return height;
    }

    @Override
    public boolean assertIntegrity()
    {
        // Width and height may be null and still pass; region, language, slot and url must all be
        // set.
        return regionCode != null && languageCode != null && slot != null && url != null;
    }
}
