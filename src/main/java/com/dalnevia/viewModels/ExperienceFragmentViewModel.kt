/*
 * Publishes the experiences to show, either for a given cinema or, when the cinema is null, for
 * the app's current locale. setup attaches the listener before configure fills the list, so the
 * listener receives the first value.
 */
package com.dalnevia.viewModels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dalnevia.data.ExperienceProvider
import com.dalnevia.models.Experience
import com.dalnevia.models.cinema.Cinema
import com.dalnevia.utils.AppSettings

class ExperienceFragmentViewModel : ViewModel() {

    private val experienceArrayLiveData: MutableLiveData<List<Experience>> = MutableLiveData()
    private var cinema: Cinema? = null

    fun setup(cinema: Cinema?, lifecycleOwner: LifecycleOwner, experienceListener: (List<Experience>?) -> Unit) {
        experienceArrayLiveData.observe(lifecycleOwner, Observer(experienceListener))
        configure(cinema)
    }

    fun configure(cinema: Cinema?) {
        this.cinema = cinema
        populateArray()
    }

    private fun populateArray() {
        // A null cinema is an accepted input here and falls back to the list for the whole locale.
        val experienceFeed: List<Experience> = if (cinema != null) {
            ExperienceProvider.fetchAll(cinema!!)
        } else {
            ExperienceProvider.fetchAll(AppSettings.getLocale())
        }

        experienceArrayLiveData.value = experienceFeed
    }
}
