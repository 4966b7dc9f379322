package com.dalnevia.viewModels

import android.content.res.Resources
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnevia.data.CarouselCallback
import com.dalnevia.data.CarouselProvider
import com.dalnevia.data.CollectionProvider
import com.dalnevia.models.Carousel
import com.dalnevia.models.CollectionModel
import com.dalnevia.models.cinema.CinemaSelectorModel

/**
 * Drives the Movies tab: collections are filtered by the selected cinema, and the home carousel is
 * loaded once.
 */
class MoviesFragmentViewModel : ViewModel() {

    private val selectedCinemaLiveData: MutableLiveData<CinemaSelectorModel?> = MutableLiveData()
    private val collectionLiveData: MutableLiveData<List<CollectionModel>?> = MutableLiveData()
    private val carouselLiveData: MutableLiveData<List<Carousel.Slide>?> = MutableLiveData()


    /**
     * Configure the viewModel for use with the view. Set up observers and other business logic.
     *
     * @param resources The app's resources are required to fetch the collection list.
     * @param cinema The user might already have a selected cinema from past interactions.
     * @param lifecycleOwner The owner the observers are bound to.
     * @param cinemaListener Observer for the selected cinema.
     * @param collectionFeedListener Observer for the collection feed.
     * @param carouselFeedListener Observer for the carousel slides.
     */
    fun setup(resources: Resources, cinema: CinemaSelectorModel?,
            lifecycleOwner: LifecycleOwner,
            cinemaListener: (CinemaSelectorModel?) -> Unit,
            collectionFeedListener: (List<CollectionModel>) -> Unit,
            carouselFeedListener: (List<Carousel.Slide>) -> Unit) {
        selectedCinemaLiveData.observe(lifecycleOwner, cinemaListener)
        // The non-null assertions require that null is never posted. A null result from filterBy
        // would throw in the listener; a carousel without slides is posted as an empty list.
        collectionLiveData.observe(lifecycleOwner) { collectionFeedListener(it!!) }
        carouselLiveData.observe(lifecycleOwner) { carouselFeedListener(it!!) }
        // configure already populates the feed, so this call populates it a second time. The
        // carousel request is skipped then only if the first request has already finished with a
        // non-empty result.
        configure(resources, cinema)
        populateFeed(resources)
    }

    fun redraw(resources: Resources) {
        populateFeed(resources)
    }


    private fun populateFeed(resources: Resources) {
        val cinemaSelected = selectedCinemaLiveData.value
        // With no cinema selected, neither the collections nor the carousel are loaded.
        if (cinemaSelected != null) {
            val filteredCollection = CollectionProvider.instance().filterBy(resources, cinemaSelected)
            this.collectionLiveData.value = filteredCollection

            // An empty or missing carousel is requested again on each redraw. A request still in
            // flight is not tracked, so it may be sent twice.
            if (carouselLiveData.value == null || (carouselLiveData.value as List<Carousel.Slide>).isEmpty()) {
                // Fetch the carousel only when none is loaded yet
                CarouselProvider.instance().get(Carousel.Slot.HOME, object : CarouselCallback {
                    override fun onComplete(carousel: Carousel?) {
                    // A missing carousel or missing slides set the value to an empty list.
                    this@MoviesFragmentViewModel.carouselLiveData.value = carousel?.values?.slides ?: emptyList()
                    }
                    override fun onFailure(error: String?) {
                        // Failures are ignored.
                    }
                })
            }
        }
    }

    /**
     * Configure this VM, by setting the cinema, and then asking for the feed to be populated.
     *
     * It is public so that the view can reconfigure the viewModel without losing the feed listener.
     *
     * @param resources The app's resources are required to fetch the collection list.
     * @param cinema The user might already have a selected cinema from past interactions.
     */
    fun configure(resources: Resources, cinema: CinemaSelectorModel?) {
        // Setting null here leaves the previous collection and carousel values in place, because
        // populateFeed does nothing without a cinema.
        selectedCinemaLiveData.value = cinema
        populateFeed(resources)
    }



}
