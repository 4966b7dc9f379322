package com.dalnevia.viewModels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnevia.data.RegionProvider
import com.dalnevia.models.Region

/**
 * Exposes the full region list from RegionProvider to the region picker, without filtering.
 */
class RegionSelectFragmentViewModel : ViewModel() {

    private val regionsListLiveData: MutableLiveData<List<Region>> = MutableLiveData()

    /**
     * Configure the viewModel for use with the view. Set up observers and other business logic.
     *
     * @param lifecycleOwner The owner the observer is bound to.
     * @param listener Observer for the list of regions.
     */
    fun setup(lifecycleOwner: LifecycleOwner, listener: (List<Region>) -> Unit) {
        // The observer is added before the list is set, so the listener receives the regions once
        // the owner is active.
        regionsListLiveData.observe(lifecycleOwner, listener)
        populateFeed()
    }

    /**
     * Populate the feed for the View.
     *
     * This viewModel is dependent on the Region Provider and simply passes its results
     * through to the view.
     */
    private fun populateFeed() {
        // All regions are loaded with no locale filter, unlike the other screens that pass the
        // current locale.
        val allRegions = RegionProvider.fetchAll()
        this.regionsListLiveData.value = allRegions
    }


}
