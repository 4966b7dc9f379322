/*
 * Carries the regions and cinemas returned together by setup, filled by Gson through the @Expose
 * fields.
 */
package com.dalnevia.models;

import com.google.gson.annotations.Expose;
import com.dalnevia.models.cinema.Cinema;

import java.util.List;

public class SetupResponse
{
    @Expose
    private List<Region> regions;

    @Expose
    private List<Cinema> cinemas;

    public List<Region> getRegions()
    {
        return regions;
    }

    public List<Cinema> getCinemas() {
        return cinemas;
    }

    @Override
    public String toString()
    {
        return "SetupResponse{" +
                "regions=" + regions +
                "cinemas" + cinemas +
                "}";
    }

    /**
     * Returns true as soon as any one region passes its own check; an empty region list gives
     * false, and cinemas are never examined.
     */
    public boolean assertIntegrity()
    {
        boolean result = false;

        if (! regions.isEmpty())
        {
            for (Region region : regions)
            {
                result = result || region.assertIntegrity();
            }
        }

        return result;
    }
}
