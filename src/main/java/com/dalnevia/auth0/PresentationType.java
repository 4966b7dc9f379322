package com.dalnevia.auth0;

/**
 * How a web page is presented: the account page needs credentials, a general page opens signed in
 * or not, and bookings and food orders offer login or guest first.
 */
public enum PresentationType {
    ACCOUNT,
    GENERAL,
    /**
     * A countdown session that gives no type is presented as BOOKING.
     */
    BOOKING,
    IEAT
}
