/*
 * Shows the cinemas of one region, received through navigation arguments, as a one-column list and
 * turns a tap into a saved selection. The view model is set up with that region and returns the
 * cinemas. They feed a CinemasAdapter whose click callback runs recordSelection, clears
 * personalised movies and, after a personalisation fetch for signed-in users, opens
 * LoadingActivity and closes the hosting activity. recordSelection stores region, cinema and
 * language in AppSettings, resets filters and regional data, and sends analytics events and
 * crash-log markers.
 */
package com.dalnevia.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevia.Application
import com.dalnevia.GenericCallback
import com.dalnevia.Language
import com.dalnevia.R
import com.dalnevia.activities.LoadingActivity
import com.dalnevia.adapters.CinemasAdapter
import com.dalnevia.adapters.SpacesItemDecoration
import com.dalnevia.auth0.Authenticator
import com.dalnevia.crashHandling.CrashEventToken
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.dataManagers.PersonalisationManager
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.utils.ActiveFilterManager
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.OneTrustManager
import com.dalnevia.viewModels.CinemaSelectFragmentViewModel
import org.json.JSONObject

class CinemaSelectFragment : Fragment(R.layout.fragment_cinema_select) {

    private lateinit var recyclerView: RecyclerView
    /**
     * Plain instance owned by this fragment object; its regionHolder supplies the region details
     * used by the adapter and by recordSelection.
     */
    private var viewModel = CinemaSelectFragmentViewModel()
    private val args: CinemaSelectFragmentArgs by navArgs()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        trackActivity()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.fragment_cinema_select_recyclerview)
        recyclerView.layoutManager = GridLayoutManager(context, 1)

        val spaceDecoration = context?.resources?.getDimensionPixelSize(R.dimen.spacing)

        spaceDecoration?.let { size ->
            recyclerView.addItemDecoration(SpacesItemDecoration(size))
        }

        // Each time the view model delivers cinemas, a new adapter is built and replaces the
        // previous one on the list.
        viewModel.setup(args.region, viewLifecycleOwner) { cinemas ->
            val adapter = CinemasAdapter(viewModel.regionHolder, cinemas) { clickedCinema ->
                recordSelection(clickedCinema, Application.getContext())

                PersonalisationManager.instance().clearMovies()

                // Signed-in users wait for the personalisation fetch, but success and failure both
                // lead to the same screen, so a failed fetch does not block the selection; users
                // without valid credentials go straight on.
                if (Authenticator.hasValidCredentials()) {
                    DataManager.fetchPersonalisation(object : GenericCallback {
                        override fun onSuccess() {
                            openLoadingActivity()
                        }

                        override fun onFailure() {
                            openLoadingActivity()
                        }
                    })
                } else {
                    openLoadingActivity()
                }
            }
            recyclerView.adapter = adapter
        }
    }

    private fun openLoadingActivity() {
        // finish runs after the start, so pressing back from LoadingActivity does not return to
        // this picker.
        val loadingActivityIntent = Intent(activity, LoadingActivity::class.java)
        startActivity(loadingActivityIntent)
        activity?.finish()
    }

    private fun trackActivity() {
        try {
            val state = JSONObject()
            state.put("screen_title", "LocalisedCinema Selection View")
            AnalyticsEvent.track(
                null,
                Application.getContext(),
                "VOX_Screen_Loaded",
                state
            )
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }
    }

    private fun recordSelection(cinema: CinemaSelectorModel, context: Context) {
        // regionHolder may be null; each of its fields then reaches AppSettings and the crash logs
        // as null.
        val regionHolder = viewModel.regionHolder
        DataManager.resetRegionalApiContainer()
        DataManager.setSelectedDate(null)
        ActiveFilterManager.shared().clearActiveFilters()
        AppSettings.clearLastSelectedCinemas()
        AppSettings.saveLastBulkUpdateTime(0)
        AppSettings.setLastSelectedCinema(cinema, false)
        AppSettings.setRegion(regionHolder?.regionCode)
        AppSettings.setRegionBaseUrl(regionHolder?.baseUrl)
        // The region's language code goes through Language.determineAvailableLanguage, and only
        // its result is saved.
        AppSettings.setLanguage(Language.determineAvailableLanguage(regionHolder?.languageCode))

        // The install event is sent only on a selection that finds the setup flag unset; later
        // selections skip it.
        if (!AppSettings.isInitialSetupCompleted()) {
            AppSettings.setInitialSetupCompleted(true)
            AnalyticsEvent.track(null, context, "VOX_Application_Installed")
        }

        OneTrustManager.shared().start(context)

        // Each analytics call has its own try block, so an exception is logged through
        // CrashManager and the later events and crash markers still run. With org.json, putting a
        // null regionName removes the key, so the event is sent without country_name.
        try {
            val countrySelected = JSONObject()
            countrySelected.put("country_name", regionHolder?.regionName)
            AnalyticsEvent.track(
                AnalyticsEvent.AdjustEventToken.SETUP_REGION_SELECTED,
                Application.getContext(),
                "VOX_Country_Selected",
                countrySelected
            )
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }

        try {
            val cinemaSelected = JSONObject()
            cinemaSelected.put("current_cinema_name", cinema.name)
            AnalyticsEvent.track(
                AnalyticsEvent.AdjustEventToken.SETUP_PREFERRED_CINEMA_SELECTED,
                Application.getContext(),
                "VOX_Prefered_Cinema_Selected",
                cinemaSelected
            )
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }

        // Crash-report markers: the cinema slug, then the region and language names, and the last
        // two may be null.
        CrashManager.sharedCrashManager
            .logObject(cinema.slug, CrashEventToken.SELECTED_CINEMA)
        CrashManager.sharedCrashManager
            .logObject(regionHolder?.regionName, CrashEventToken.SELECTED_REGION)
        CrashManager.sharedCrashManager
            .logObject(regionHolder?.languageName, CrashEventToken.LANGUAGE)
    }
}
