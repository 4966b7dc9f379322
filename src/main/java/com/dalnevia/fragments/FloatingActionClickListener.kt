package com.dalnevia.fragments

import com.dalnevia.models.Order
import com.dalnevia.models.cinema.Cinema

/**
 * A callback for detecting "click" events on a floating action button.
 * This flavour of ClickListener requires a callback as a parameter
 *
 * @param onUpdate the callback impl that is run when the countdown action is clicked
 */
class FloatingActionClickListener(
    val onUpdate: (Cinema) -> Unit,
    val onPrepare: (Order) -> Unit,
) {

    /**
     * Each call simply forwards to the callback given at construction.
     */
    fun onClickCountdown(cinema: Cinema): Unit = onUpdate.invoke(cinema)
    /**
     * Runs the prepare callback for the given order.
     */
    fun onClickPrepare(order: Order): Unit = onPrepare.invoke(order)

}
