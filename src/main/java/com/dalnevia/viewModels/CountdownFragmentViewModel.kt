/*
 * Looks up a cinema by id and publishes its countdown entries up to a two-hour time limit. setup
 * registers the listener and then calls configure. configure resolves the cinema for the current
 * app locale and refreshes the feed, so calling it again replaces both.
 */
package com.dalnevia.viewModels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dalnevia.data.CinemaProvider
import com.dalnevia.data.CountdownFragmentProvider
import com.dalnevia.data.Id
import com.dalnevia.models.CountdownModel
import com.dalnevia.models.cinema.Cinema
import com.dalnevia.utils.AppSettings
import java.util.Calendar

class CountdownFragmentViewModel : ViewModel() {

    var cinema: Cinema? = null
        private set
    var feedLiveData: MutableLiveData<List<CountdownModel>?> = MutableLiveData()

    fun setup(cinemaId: Id, lifecycleOwner: LifecycleOwner, listener: (List<CountdownModel>?) -> Unit) {
        feedLiveData.observe(lifecycleOwner, Observer(listener))
        configure(cinemaId)
    }

    fun configure(cinemaId: Id) {
        cinema = CinemaProvider.fetch(AppSettings.getLocale(), cinemaId)
        populateFeed()
    }

    private fun populateFeed() {
        val comparatorCalendar = Calendar.getInstance()
        // The limit is now plus two hours, so a refresh at 18:30 passes 20:30 to the provider.
        comparatorCalendar.add(Calendar.HOUR, 2)

        var cinemaFeed:List<CountdownModel> = emptyList()

        if(cinema != null) {
            val locale = AppSettings.getLocale()
            cinemaFeed = CountdownFragmentProvider.fetchAllWithinTime(locale, cinema!!.id, comparatorCalendar.time)
        }
        // When the cinema id resolves to no cinema, an empty list is still published, so the
        // previous feed does not stay on screen.
        feedLiveData.setValue(cinemaFeed)
    }
}
