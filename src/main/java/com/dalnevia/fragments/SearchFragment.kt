/*
 * Runs a search on every change to the query text and shows the results grouped by type. Each
 * non-blank query is trimmed and passed to the view model together with resultSizeCallback, which
 * shows or hides the empty message from the result count. The feed that setup delivers is split
 * into movies, cinemas and experiences for a new SearchAdapter. Result clicks navigate from this
 * screen, except experiences, which reuse the settings screen's url argument.
 */
package com.dalnevia.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.SearchResultSizeCallback
import com.dalnevia.activities.MainActivity
import com.dalnevia.adapters.SearchAdapter
import com.dalnevia.adapters.SearchAdapterClickListener
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.data.ExperienceProvider
import com.dalnevia.data.Id
import com.dalnevia.models.ExperienceSearchModel
import com.dalnevia.models.cinema.CinemaSearchModel
import com.dalnevia.models.movie.MovieSearchModel
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AppSettings
import com.dalnevia.viewModels.SearchFragmentViewModel

import org.json.JSONObject

/**
 * Searches movies, cinemas and experiences as the user types; the results are listed in that
 * order, and a query with no match shows the empty message.
 */
class SearchFragment : Fragment(R.layout.fragment_search) {

    /**
     * Created directly with the fragment; setup ties its feed updates to the view lifecycle.
     */
    private val searchViewModel = SearchFragmentViewModel()

    private lateinit var searchView: SearchView
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyMessageView: TextView

    /**
     * Reached through configure for each query. A count of 0 shows the empty message, and any
     * other count hides it.
     */
    private val resultSizeCallback = object : SearchResultSizeCallback {
        override fun onQuery(size: Int) {
            emptyMessageView.visibility = if (size == 0) View.VISIBLE else View.GONE
        }
    }

    private val clickListener = object : SearchAdapterClickListener {
        override fun posterClicked(index: Int, movie: MovieSearchModel) {
            // The movie's slug is logged to the crash reports before navigating.
            CrashManager.sharedCrashManager.logMessage(String.format("Search movie selected: %s", movie.slug))
            navigate(SearchFragmentDirections.searchToMovie(movie.movieId, false))
        }

        override fun trailerClicked(movieId: String) {
            navigate(SearchFragmentDirections.searchToTrailer(movieId))
        }

        override fun cinemaSelected(cinemaId: String) {
            navigate(SearchFragmentDirections.searchToCinema(cinemaId))
        }

        override fun experienceSelected(experienceCode: String) {
            // An experience page is shown by the settings destination from its url argument, the
            // same way as an experience app link.
            val experience = ExperienceProvider.fetch(AppSettings.getLocale(), Id.of(experienceCode))
            // If the experience is not in the store, or it has no url, the tap does nothing.
            experience?.url?.let { url ->
                val bundle = GeneralFragmentArgs.Builder().setUrl(url).build().toBundle()
                // This navigates by destination id instead of through navigate, so the back stack
                // is not first returned to this screen.
                findNavController().navigate(R.id.generalFragment, bundle)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackActivity()

        searchView = view.findViewById(R.id.search_searchView)
        recyclerView = view.findViewById(R.id.search_recyclerview)
        emptyMessageView = view.findViewById(R.id.search_empty_message)

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The message stays hidden until a query returns a count.
        emptyMessageView.visibility = View.GONE

        // filterIsInstance keeps each type's items in feed order, and items of any other type are
        // dropped. A new adapter is built for every feed.
        searchViewModel.setup(viewLifecycleOwner) { feed ->
            recyclerView.adapter = SearchAdapter(
                feed.filterIsInstance<MovieSearchModel>(),
                feed.filterIsInstance<CinemaSearchModel>(),
                feed.filterIsInstance<ExperienceSearchModel>(),
                clickListener
            )
        }

        // Every change searches as the user types. Submit searches the same text again and also
        // takes focus from the field.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                search(query)
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                search(newText)
                return true
            }
        })
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.hideBottomNav()
    }

    private fun search(query: String?) {
        // A blank query clears the results without showing the empty message.
        if (query.isNullOrBlank()) {
            // A null adapter empties the list.
            recyclerView.adapter = null
            emptyMessageView.visibility = View.GONE
            return
        }
        // Surrounding spaces are removed first, e.g. "  dune " is sent as "dune".
        searchViewModel.configure(query.trim(), resultSizeCallback)
    }

    /**
     * As on the settings screen, the stack is popped back to this destination so that its
     * generated actions resolve.
     */
    private fun navigate(directions: NavDirections) {
        findNavController().run {
            if (currentDestination?.id != R.id.searchFragment) popBackStack(R.id.searchFragment, false)
            navigate(directions)
        }
    }


    /**
     * The screen-loaded event is sent once per view creation; any failure is logged instead of
     * thrown.
     */
    private fun trackActivity() {
        try {
            val params = JSONObject()
            params.put("screen_title", "Search View")
            AnalyticsEvent.track(null, context, "VOX_Screen_Loaded", params)
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }
    }
}
