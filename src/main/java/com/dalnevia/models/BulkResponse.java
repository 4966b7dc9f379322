/*
 * Holds the parsed bulk file as plain fields with read-only getters. The fields are filled by Gson
 * through reflection; with a Gson built to require @Expose, only the marked fields are read.
 */
package com.dalnevia.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.models.filters.Filters;
import com.dalnevia.models.movie.Movie;

import java.util.HashMap;
import java.util.List;

/**
 * The bulk file: every entity of a region and language, plus the collections, filters, messages
 * and tracking configuration that go with them.
 */
public class BulkResponse {

    /**
     * Any key missing from the JSON leaves its field null, so callers must handle null lists.
     */
    @Expose
    private List<Cinema> cinemas;

    @Expose
    private List<Movie> movies;

    @Expose
    private List<Session> sessions;

    @Expose
    private List<Region> regions;

    @Expose
    private List<Experience> experiences;

    @Expose
    private List<Classification> classifications;

    @Expose
    private List<Promotion> promotions;

    @Expose
    private List<Collection> collections;

    /**
     * Settings for the CMS pages, not a list of pages.
     */
    @Expose
    private Page.PagesSettings pages;

    @Expose
    private Filters filters;

    /**
     * Message texts by key, e.g. "offers.introduction".
     */
    @Expose
    private HashMap<String, String> messages;

    /**
     * Tracking configuration by platform, e.g. "firebase".
     */
    @Expose
    private JsonObject tracking;

    /**
     * Each getter returns the stored object itself, so a change made to a returned list changes
     * this response.
     */
    public List<Cinema> getCinemas() {
        return cinemas;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public List<Experience> getExperiences() {
        return experiences;
    }

    public List<Classification> getClassifications() {
        return classifications;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public List<Collection> getCollections() {
        return collections;
    }

    public Page.PagesSettings getPages() {
        return pages;
    }

    public Filters getFilters() {
        return filters;
    }

    public HashMap<String, String> getMessages() {
        return messages;
    }

    public JsonObject getTracking() {
        return tracking;
    }
}
