/*
 * Builds the search screen's feed: configure stores the query, and populateFeed fetches matching
 * movies, cinemas and experiences, joins them into one list, publishes it through LiveData and
 * reports its size. setup must run first so its observer forwards each new list to the listener;
 * its configure(null, null) call loads nothing.
 */
package com.dalnevia.viewModels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnevia.SearchResultSizeCallback
import com.dalnevia.data.CinemaProvider
import com.dalnevia.data.ExperienceProvider
import com.dalnevia.data.MovieProvider
import com.dalnevia.utils.AppSettings

class SearchFragmentViewModel : ViewModel() {

    private val feedLiveData = MutableLiveData<List<Any>>()
    private var searchValue: String? = null

    fun setup(lifecycleOwner: LifecycleOwner, listener: (models: List<Any>) -> Unit) {

        feedLiveData.observe(lifecycleOwner, { newData -> listener(newData) })
        configure(null, null)
    }

    fun configure(search: String?, callback: SearchResultSizeCallback?) {

        this.searchValue = search
        populateFeed(callback)
    }

    private fun populateFeed(listener: SearchResultSizeCallback?) {

        // With a null query nothing is fetched, the previous list stays published and the size
        // callback is not called.
        if (searchValue != null) {

            val feed = mutableListOf<Any>()

            val movies = MovieProvider.fetchAll(AppSettings.getLocale(), searchValue!!)
            feed.addAll(movies)

            val cinemas = CinemaProvider.fetchAll(AppSettings.getLocale(), searchValue!!)
            feed.addAll(cinemas)

            val experiences = ExperienceProvider.fetchAll(AppSettings.getLocale(), searchValue!!)
            feed.addAll(experiences)

            feedLiveData.value = feed
            // The feed keeps movies, then cinemas, then experiences; for example 3 movies, 1
            // cinema and 0 experiences report a size of 4.
            listener?.onQuery(feed.size)
        }
    }
}
