/*
 * Holds the showtimes screen's selected cinema, its available dates and the showtime feed for one
 * date, each in a LiveData that setup links to a listener. Choosing a cinema reloads the dates,
 * and choosing a date records it in DataManager and reloads the feed. filtersChanged reruns both
 * steps with the current cinema and date. fetchMessage separately asks the API for a message when
 * AppSettings flags allow it.
 */
package com.dalnevia.viewModels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnevia.data.Id
import com.dalnevia.data.SessionProvider
import com.dalnevia.data.ShowtimesFragmentProvider
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.models.Message
import com.dalnevia.models.ShowtimeFragmentModel
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.VoxLog
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowtimesFragmentViewModel : ViewModel() {

    private val selectedCinemaLiveData = MutableLiveData<CinemaSelectorModel>()
    private val datesLiveData = MutableLiveData<List<Date>>()
    private val feedLiveData = MutableLiveData<List<ShowtimeFragmentModel>>()

    // View model data
    private var date: Date? = null

    fun setup(cinema: CinemaSelectorModel?, lifecycleOwner: LifecycleOwner,
              cinemaListener: (models: CinemaSelectorModel?) -> Unit,
              datesListener: (datesLiveData: List<Date>) -> Unit,
              feedListener: (models: List<ShowtimeFragmentModel>) -> Unit) {

        selectedCinemaLiveData.observe(lifecycleOwner, { newData -> cinemaListener(newData) })
        datesLiveData.observe(lifecycleOwner, { newData -> datesListener(newData) })
        feedLiveData.observe(lifecycleOwner, { newData -> feedListener(newData) })
        configure(cinema)
    }

    fun configure(cinema: CinemaSelectorModel?) {

        // Setting only a cinema leaves the feed for the old cinema published until configure(date)
        // runs.
        selectedCinemaLiveData.value = cinema
        populateDates()
    }

    fun configure(date: Date?) {

        this.date = date
        DataManager.setSelectedDate(date)
        populateFeed()
    }

    fun configure(cinema: CinemaSelectorModel?, date: Date?) {

        // The cinema must be set first, because populateFeed, reached through configure(date),
        // reads its id.
        configure(cinema)
        configure(date)
    }

    fun filtersChanged() {

        configure(selectedCinemaLiveData.value, date)
    }

    private fun populateDates() {

        var dates = listOf<Date>()

        if (selectedCinemaLiveData.value != null) {

            dates = SessionProvider.fetchAvailableDates(AppSettings.getLocale(), Id.of(selectedCinemaLiveData.value!!.id), null)
        }

        datesLiveData.value = dates
    }

    private fun populateFeed() {

        var feed = listOf<ShowtimeFragmentModel>()

        // The feed needs both a cinema and a date; if either is null, an empty list is published.
        if (selectedCinemaLiveData.value != null && date != null) {

            feed = ShowtimesFragmentProvider.fetchShowtimes(AppSettings.getLocale(), Id.of(selectedCinemaLiveData.value!!.id), date!!)
        }

        feedLiveData.value = feed
    }

    fun fetchMessage(callback: (message: Message?) -> Unit) {

        if(AppSettings.shouldCheckForNewMessages() && AppSettings.isInitialSetupCompleted()) {

            // The flag is cleared before the request, so later calls make no new request until
            // something sets it again.
            AppSettings.setShouldCheckForNewMessages(false)

            DataManager.fetchMessage(object: Callback<Message> {

                override fun onResponse(call: Call<Message>, response: Response<Message>) {

                    val result = response.body()
                    // A null body, a failed integrity check or a message AppSettings says not to
                    // show all pass null to the callback.
                    if(result?.assertIntegrity() == true && AppSettings.shouldShowMessage(result)) {
                        callback(result)
                    } else {
                        callback(null)
                    }
                }

                override fun onFailure(call: Call<Message>, t: Throwable) {

                    VoxLog.log("Unable to retrieve message from API")
                    callback(null)
                }
            })

            AppSettings.cleanViewedMessages()
        }
    }
}
