/*
 * Holds the cinemas for a chosen region and pushes them to a view listener through LiveData. setup
 * ties the listener to the owner's lifecycle and then calls configure. configure stores the region
 * and rebuilds the list, so a later region change only needs configure.
 */
package com.dalnevia.viewModels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dalnevia.data.CinemaProvider
import com.dalnevia.models.RegionSelectionModel
import com.dalnevia.models.cinema.CinemaSelectorModel
import java.util.Locale

class CinemaSelectFragmentViewModel: ViewModel() {

    private val cinemasArrayLiveData: MutableLiveData<List<CinemaSelectorModel>> = MutableLiveData()
    private var region: RegionSelectionModel? = null

    val regionHolder: RegionSelectionModel?
        get() = region

    fun setup(region: RegionSelectionModel, lifecycleOwner: LifecycleOwner, listener: (List<CinemaSelectorModel>) -> Unit) {
        cinemasArrayLiveData.observe(lifecycleOwner, Observer(listener))
        configure(region)
    }

    fun configure(region: RegionSelectionModel) {
        this.region = region
        populateCinemas()
    }

    private fun populateCinemas() {
        if(region != null) {
            // The region's language code and region code together form the locale used to query
            // the cinema provider.
            val locale: Locale = Locale(region!!.languageCode, region!!.regionCode)
            val cinemas: List<CinemaSelectorModel> = CinemaProvider.fetchAll(locale).map { cinema -> CinemaSelectorModel(cinema) }
            cinemasArrayLiveData.value = cinemas
        }
    }
}
