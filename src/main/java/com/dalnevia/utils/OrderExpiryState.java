/*
 * Tracks a 30-minute window from start; hasExpired is false before start or after clear, and true
 * once more than 30 minutes have passed since the last start.
 */
package com.dalnevia.utils;

public class OrderExpiryState {
    private static final long timeout = 30 * 60 * 1000;

    private Long interval;
    private static OrderExpiryState instance;

    public static OrderExpiryState getInstance(){

        if (instance == null){
            instance = new OrderExpiryState();
        }

        return instance;
    }

    public void start(){
        // Restarting resets the window.
        interval = System.currentTimeMillis();
    }

    public void clear(){
        interval = null;
    }

    public boolean hasExpired(){

        if (interval == null){
            return false;
        }

        long now = System.currentTimeMillis();

        boolean hasExpired = now > (interval + timeout);
        return hasExpired;
    }
}
