/*
 * Watches the user's location and local broadcasts to drive two floating actions: a countdown for
 * a nearby cinema and a prepare-now order. The listener constructor registers a receiver for
 * "ordersFetched" broadcasts. It also registers a location observer when countdown is enabled.
 * Both objects are built in the no-argument constructor that it delegates to. Each location update
 * reports the nearest qualifying cinema, and each broadcast fetches the upcoming order.
 * destroyObservers, which also runs from onCleared, unregisters both.
 */
package com.dalnevia.viewModels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalnevia.Application
import com.dalnevia.OrderCallback
import com.dalnevia.data.CinemaProvider
import com.dalnevia.data.CountdownFragmentProvider
import com.dalnevia.data.OrderProvider
import com.dalnevia.dataManagers.FeatureManager
import com.dalnevia.models.Order
import com.dalnevia.models.cinema.Cinema
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.LocationalComparator
import com.dalnevia.utils.Locator
import com.dalnevia.utils.Locator.LocationObserver
import com.dalnevia.utils.VoxLog
import java.util.Calendar
import java.util.Timer

class FloatingActionFragmentViewModel : ViewModel {

    /**
     * This is compared with Location.distanceTo, which returns meters, so 2000 means two
     * kilometers.
     */
    private val COUNTDOWN_VICINITY = 2000
    private lateinit var countdownListener: (Cinema?) -> Unit
    private var prepareNowListener: ((Order?) -> Unit)? = null
    private var orderTimer: Timer? = null
    private var orderList: List<Order>? = null
    private var currentOrder: Order? = null
    private var currentCinema: Cinema? = null
    private val locationObserver: LocationObserver

    /**
     * The call to this() runs first, so locationObserver and mMessageReceiver already exist when
     * they are registered below.
     */
    constructor(countdownListener: (Cinema?) -> Unit, prepareNowListener: ((Order?) -> Unit)?): this() {
        LocalBroadcastManager.getInstance(Application.getContext()).registerReceiver(mMessageReceiver, IntentFilter("ordersFetched"))
        this.countdownListener = countdownListener
        this.prepareNowListener = prepareNowListener

        if (FeatureManager.instance().isCountdownEnabled) {
            Locator.instance().registerObserver(locationObserver)
        }
    }

    constructor(): super() {
        locationObserver = LocationObserver { location ->
            val message: String = String.format(AppSettings.getLocale(), "User location did change: %f %f", location.latitude, location.longitude)
            VoxLog.log(message)

            getCinema(location)
        }

        mMessageReceiver = object : BroadcastReceiver() {
            // Handle Broadcast messages
            override fun onReceive(context : Context?, intent : Intent) {
                checkPrepareNow()
            }
        }
    }

    override protected fun onCleared() {
        destroyObservers()
        super.onCleared()
    }

    public fun destroyObservers() {
        LocalBroadcastManager.getInstance(Application.getContext()).unregisterReceiver(mMessageReceiver)
        Locator.instance().removeObserver(locationObserver)
    }

    private val mMessageReceiver: BroadcastReceiver

    fun checkPrepareNow() {
        OrderProvider.fetchUpcoming(object: OrderCallback {
            override fun onSuccess(order: Order) { prepareNowListener?.invoke(order) }
            override fun onFailure() {
                VoxLog.log("No upcoming prepare now orders available")
            }
        })
    }

    private fun getCinema(location: Location) {
        val locale = AppSettings.getLocale()
        // min with LocationalComparator picks a single cinema from the locale's list and gives
        // null when the list is empty.
        val cinema: Cinema? = CinemaProvider.fetchAll(locale).stream()
                .min(LocationalComparator(location)).orElse(null)

// Cutoff time two hours from now.
        val comparatorCalendar = Calendar.getInstance()
        comparatorCalendar.add(Calendar.HOUR, 2)

        // All three checks must pass. For example, a cinema 1500 m away with a countdown count
        // above zero for the two-hour limit qualifies, but one 2500 m away does not.
        if (cinema != null && location.distanceTo(cinema.location) <= COUNTDOWN_VICINITY && CountdownFragmentProvider.fetchCountdownCount(locale, cinema.id, comparatorCalendar.time) > 0L) {
            // The listener only hears about a cinema that differs from the last one reported, so
            // repeated updates near the same cinema do not fire it again.
            if (currentCinema != cinema) {
                currentCinema = cinema
                countdownListener(cinema)
            }
        } else {
            // Null is sent on every miss, even when null was already sent; the cinema is forgotten so
            // that coming back to it reports it again.
            currentCinema = null
            countdownListener(null)
        }
    }
}
