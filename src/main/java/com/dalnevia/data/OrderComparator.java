/*
 * Sorts orders by showtime, earliest first; the upcoming-order query uses it.
 */
package com.dalnevia.data;

import com.dalnevia.models.Order;

import java.util.Comparator;

public class OrderComparator implements Comparator<Order> {

    @Override
    public int compare(Order o1, Order o2) {
        return o1.showtime.compareTo(o2.showtime);
    }
}
