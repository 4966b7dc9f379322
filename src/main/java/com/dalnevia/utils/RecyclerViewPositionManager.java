/*
 * Holds per-screen view state: a saved RecyclerView state as a Parcelable, a flag for whether the
 * date selector is set up, and the selected cinema and date. The class is plain getters and
 * setters, so it validates nothing and stores the Date reference the caller passes.
 */
package com.dalnevia.utils;

import android.os.Parcelable;

import com.dalnevia.models.cinema.Cinema;

import java.util.Date;

public class RecyclerViewPositionManager {

    /**
     * Stays null until setRecyclerViewState is called, because the constructor does not set it.
     */
    private Parcelable recyclerViewState;
    /**
     * Defaults to false until a caller sets it.
     */
    private boolean isDateselectorSetup;
    private Cinema selectedCinema;
    private Date selectedDate;

    public RecyclerViewPositionManager(Cinema selectedCinema, Date selectedDate) {
        this.selectedCinema = selectedCinema;
        this.selectedDate = selectedDate;
    }

    public boolean isDateselectorSetup() {
        return isDateselectorSetup;
    }

    public void setDateselectorSetup(boolean dateselectorSetup) {
        isDateselectorSetup = dateselectorSetup;
    }

    public Cinema getSelectedCinema() {
        return selectedCinema;
    }

    public void setSelectedCinema(Cinema selectedCinema) {
        this.selectedCinema = selectedCinema;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    public Parcelable getRecyclerViewState() {
        return recyclerViewState;
    }

    public void setRecyclerViewState(Parcelable recyclerViewState) {
        this.recyclerViewState = recyclerViewState;
    }
}
