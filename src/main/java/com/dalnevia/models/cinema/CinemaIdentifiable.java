/*
 * Pairs a cinema id with its display name, either passed in or copied from a Cinema. The copy
 * constructor throws NullPointerException when given a null Cinema.
 */
package com.dalnevia.models.cinema;

public class CinemaIdentifiable {
    private final String id;
    private final String name;

    public CinemaIdentifiable(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public CinemaIdentifiable(Cinema cinema) {
        id = cinema.getCinemaId();
        name = cinema.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
