package com.dalnevia.fragments

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevia.R
import com.dalnevia.adapters.ExperiencesAdapter
import com.dalnevia.auth0.PresentationType
import com.dalnevia.auth0.models.JsessionId
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.models.Experience
import com.dalnevia.models.cinema.Cinema
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.viewModels.ExperienceFragmentViewModel
import org.json.JSONObject

/**
 * Ways to watch: the experiences of one cinema when shown inside the cinema screen, or of the whole
 * locale when opened from settings. Tapping an experience opens its page in the web view.
 */
class ExperiencesFragment : AuthenticationFragment(R.layout.fragment_ways_to_watch) {

    private lateinit var recyclerView: RecyclerView
    private val viewModel = ExperienceFragmentViewModel()
    private var cinema: Cinema? = null

    /**
     * Set by the cinema screen before the fragment is added; without a cinema every experience of
     * the app's locale is listed.
     */
    fun setCinema(cinema: Cinema?) {
        // Read only in onViewCreated, so it must be set before the view is created; a later call
        // does not change a list already shown.
        this.cinema = cinema
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.ways_to_watch_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Inside the cinema screen the rows scroll with that screen rather than on their own.
        recyclerView.isNestedScrollingEnabled = parentFragment !is AuthenticationFragment

        // The adapter is replaced on every delivery; a null list is shown as an empty one.
        viewModel.setup(cinema, viewLifecycleOwner) { experiences ->
            recyclerView.adapter = ExperiencesAdapter(experiences ?: emptyList()) { experience ->
                experienceSelected(experience)
            }
        }
    }

    private fun experienceSelected(experience: Experience) {
        // A failure to track is only logged and never stops the page from opening.
        try {
            val data = JSONObject()
            data.put(AnalyticsEvent.EventBundleKey.experience, experience.name)
            AnalyticsEvent.track(
                AnalyticsEvent.AdjustEventToken.SELECT_EXPERIENCE,
                context,
                AnalyticsEvent.EventKey.selectExperience,
                data
            )
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }

        // An experience without a url is still tracked but opens nothing.
        val url = experience.url ?: return
        // As a child of the cinema screen this fragment is not a destination, so its own web
        // action cannot be resolved; the cinema screen presents the page through its own action.
        val presenter = parentFragment as? AuthenticationFragment ?: this
        presenter.present(activity, context, url, experience.name, PresentationType.GENERAL)
    }

    override fun display(url: String, title: String, jSessionId: JsessionId?) {
        // Actions are resolved from the current destination, so it is checked before navigating.
        val navController = findNavController()
        // The action belongs to this destination, so the stack is popped back to it first.
        if (navController.currentDestination?.id != R.id.experiencesFragment) {
            navController.popBackStack(R.id.experiencesFragment, false)
        }
        navController.navigate(ExperiencesFragmentDirections.actionExperiencesFragmentToWebFragment(title, url, jSessionId))
    }

    /**
     * Experience pages are GENERAL pages, which open signed in or not, so there is no pre-login
     * step.
     */
    override fun displayPreLogin() {}
}
