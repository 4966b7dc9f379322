/*
 * Holds one region's locale and display data, filled by Gson through its @Expose fields; it has no
 * setters, so the values come only from deserialization. It acts as an Identifiable keyed by
 * region name and a Localised entry through its region and language codes, and regions sort by
 * their order field.
 */
package com.dalnevia.models;

import com.google.gson.annotations.Expose;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Id;
import com.dalnevia.data.Identifiable;
import com.dalnevia.data.Localised;

public class Region extends Entity implements Identifiable, Localised, Comparable<Region>
{
    public static final String DEFAULT_REGION_CODE = "AE";
    @Expose
    private String languageCode;

    @Expose
    private String languageName;

    @Expose
    private String regionCode;

    @Expose
    private String backOfficeRegionCode;

    @Expose
    private String regionName;

    @Expose
    private String imageUrl;

    @Expose
    private int order;

    @Expose
    private String baseUrl;

    @Expose
    private boolean shareAvailable;

    public String getLanguageCode()
    {
        return languageCode;
    }

    public String getLanguageName()
    {
        return languageName;
    }

    public String getRegionCode()
    {
        return regionCode;
    }

    public String getBackOfficeRegionCode()
    {
        return backOfficeRegionCode;
    }

    public String getRegionName()
    {
        return regionName;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public int getOrder()
    {
        return order;
    }

    public boolean getShareAvailable() { return shareAvailable; }

    /**
     * The id is built from regionName rather than regionCode, so two regions with the same name
     * share an id.
     */
    public Id getId()
    {
        return Id.of(this.regionName);
    }

    @Override
    public String toString()
    {
        return "Region{" +
                "languageCode='" + languageCode + '\'' +
                ",languageName='" + languageName + '\'' +
                ",regionCode='" + regionCode + '\'' +
                ",backOfficeRegionCode='" + backOfficeRegionCode + '\'' +
                ",regionName='" + regionName + '\'' +
                ",imageUrl='" + imageUrl + '\'' +
                ",regoinOrder='" + order + '\'' +
                ",baseUrl='" + baseUrl + '\'' +
                ",shareAvailable='" + shareAvailable + '\'' +
                '}';
    }

    /**
     * Sorts ascending by order, so a region with order 1 comes before one with order 3;
     * Integer.compare avoids the overflow that subtracting far-apart values could cause.
     */
    @Override
    public int compareTo(Region value)
    {
        return Integer.compare(order, value.order);
    }

    /**
     * A region counts as complete only when its language code and name, region code and name, and
     * image URL are all set; backOfficeRegionCode, baseUrl, order and shareAvailable are not
     * checked.
     */
    @Override
    public boolean assertIntegrity()
    {
        return languageCode != null &&
                languageName != null &&
                regionCode != null &&
                regionName != null &&
                imageUrl != null;
    }
}
