package com.dalnevia.viewModels

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnevia.activities.MainActivity
import com.dalnevia.data.Id
import com.dalnevia.data.MovieFragmentProvider
import com.dalnevia.data.MovieProvider
import com.dalnevia.data.SessionProvider
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.models.cinema.Cinema
import com.dalnevia.models.movie.Movie
import com.dalnevia.models.movie.MovieCard
import com.dalnevia.models.movie.MovieFragmentModel
import com.dalnevia.utils.AppSettings
import java.util.Date

/**
 * Holds the selected movie, cinema and date for one movie screen and derives the dates and session
 * feed from them.
 */
class MovieFragmentViewModel :ViewModel() {

    private var storedContext: Context? = null

    private val selectedMovieLiveData: MutableLiveData<Movie?> = MutableLiveData()
    /**
     * When true, choosing a date is kept local to this screen and is not written to DataManager.
     */
    private var comeFromMovies: Boolean = false;
    private var movieCards: List<MovieCard>? = null
    private val selectedCinemaLiveData: MutableLiveData<Cinema?> = MutableLiveData()
    private val datesLiveData = MutableLiveData<List<Date>?>()
    private val feedLiveData: MutableLiveData<List<MovieFragmentModel>> = MutableLiveData()
    private var date: Date? = null

    /**
     * Configure the viewModel for use with the view. Set up observers and other business logic.
     *
     * @param context The context is required to manage some parts of this viewmodels behaviour;
     * @param comeFromMovies The Movies tab requires specific handling.
     * @param movieId The ID of the movie that needs to be accessed.
     * @param cinema The user may have already selected a specific Cinema.
     * @param lifecycleOwner The owner the observers are bound to.
     * @param cinemaListener Observer for the selected cinema.
     * @param datesListListener Observer for the available dates.
     * @param feedListener Observer for the sessions feed.
     *
     */
    fun setup(
            context: Context?,
            comeFromMovies: Boolean,
            movieId: String,
            cinema: Cinema?,
            lifecycleOwner: LifecycleOwner,
            cinemaListener: (Cinema?) -> Unit,
            datesListListener: (List<Date>?) -> Unit,
            feedListener: (List<MovieFragmentModel>) -> Unit
    ) {
        this.storedContext = context;
        this.comeFromMovies = comeFromMovies;
        selectedCinemaLiveData.observe(lifecycleOwner, cinemaListener)
        datesLiveData.observe(lifecycleOwner, datesListListener)
        // The non-null assertion fails if null is ever posted to the feed; populateFeed only posts
        // non-null lists.
        feedLiveData.observe(lifecycleOwner) { feedListener(it!!) }
        // The movie must be loaded before the cinema is configured, because populating the dates
        // reads the selected movie.
        configure(movieId)
        when (cinema) {
            null -> configureCinema(Cinema.ALL_CINEMAS_OPTION)
            else -> configureCinema(cinema)
        }
    }

    /**
     * Configure this VM for in-place behaviour, by first fetching the movie for the given ID and then
     * also fetching a few related movies.
     *
     * @param movieId The id for the movie.
     */
    private fun configure(movieId: String) {
        // Id.of wraps the raw string id before the lookup.
        val movie: Movie? = MovieProvider.fetch(AppSettings.getLocale(), Id.of(movieId))

        if (movie != null) {
            selectedMovieLiveData.value = movie
            movieCards = MovieProvider.fetchRelatedMovies(movie)
        } else {
            // There is no movie, and this is not recoverable.
            popFragment()
        }
    }

    /**
     * Configure the movie screen to present the sessions at the selected cinema.
     *
     * */
    fun configureCinema(cinema: Cinema) {
        // Any cinema whose id value is "allCinemas" is replaced by the shared ALL_CINEMAS_OPTION
        // instance, so the equality check in populateDates matches it.
        if (cinema.id.value == "allCinemas") selectedCinemaLiveData.value = Cinema.ALL_CINEMAS_OPTION
                else selectedCinemaLiveData.value = cinema

        // We can now repopulate the dates for the selected cinema.
        populateDates()
    }

    /**
     * Configure the movie screen to present the sessions for the selected date.
     *
     * */
    fun configure(date: Date?) {
        // A null date leaves the feed empty until a date is chosen.
        this.date = date
        if (!comeFromMovies) {
            DataManager.setSelectedDate(this.date)
        }
        populateFeed()
    }

    val movie: Movie?
        get() = selectedMovieLiveData.value

    /**
     * Empty until a movie is loaded, never null.
     */
    val relatedMovies: List<MovieCard>
        get() = movieCards ?: emptyList()

    /**
     * Fetch the available dates for the selected movie and cinema.
     *
     * */
    private fun populateDates() {
        val selectedMovie = selectedMovieLiveData.value
        if (selectedMovie != null) {
            val movieId = selectedMovie.id
            if (movieId != null) {
                val datesForDisplay: MutableList<Date>?
                if (selectedCinemaLiveData.value == Cinema.ALL_CINEMAS_OPTION) {
                    datesForDisplay = SessionProvider.fetchAvailableDates(AppSettings.getLocale(), null, movieId)
                } else {
                    val selectedCinema = selectedCinemaLiveData.value

                    datesForDisplay = SessionProvider.fetchAvailableDates(
                            AppSettings.getLocale(),
                            selectedCinema!!.id,
                            movieId
                    )
                    // When the chosen cinema has no dates for this movie, the screen falls back to
                    // all cinemas. That call recurses into populateDates once and then ends,
                    // because the all-cinemas branch never falls back again.
                    if (datesForDisplay.isEmpty()) {
                        configureCinema(Cinema.ALL_CINEMAS_OPTION)
                        return
                    }
                }
                // The dates are copied into a new list before posting, so later changes to the
                // provider's list do not reach observers.
                this.datesLiveData.setValue(if (datesForDisplay == null) null else ArrayList(datesForDisplay))
                return
            }
        }

        // There is no movie id and this is not recoverable.
        popFragment()
    }


    private fun populateFeed() {
        val selectedMovie = selectedMovieLiveData.value
        val selectedCinema = selectedCinemaLiveData.value
        // Copied to a local so the smart cast to non-null holds inside the condition.
        val date = date

        val feed: List<MovieFragmentModel> = if (selectedMovie != null && selectedCinema != null && date != null) {
            MovieFragmentProvider.fetchSessionsForMovie(AppSettings.getLocale(), selectedMovie.id, selectedCinema.id, date)
        } else {
            // Movie, cinema or date is not selected yet.
            emptyList()
        }

        feedLiveData.value = feed
    }

    /**
     * Assumes the stored context is a MainActivity; any other context, or null, throws a
     * ClassCastException.
     */
    private fun popFragment() {
        (storedContext as MainActivity).supportFragmentManager.popBackStack()
    }
}
