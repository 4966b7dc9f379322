/*
 * Lists the upcoming sessions of the cinema named in the navigation arguments. The view model is
 * set up with that cinema's id and calls updateFeed with each feed, which shows either the list or
 * the empty label. A tap on a row logs its url and hands it to present, with BOOKING as the
 * presentation when the row gives none. display and displayPreLogin are the overrides that
 * navigate from this destination to the web page or to the pre-login screen.
 */
package com.dalnevia.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.adapters.CountdownAdapter
import com.dalnevia.adapters.CountdownAdapterListener
import com.dalnevia.auth0.PresentationType
import com.dalnevia.auth0.models.JsessionId
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.data.Id
import com.dalnevia.models.CountdownModel
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.viewModels.CountdownFragmentViewModel

import org.json.JSONObject

/**
 * Sessions at one cinema that start within the next two hours, soonest first; a tap books the
 * session (web page when signed in, pre-login otherwise).
 */
class CountdownFragment : AuthenticationFragment(R.layout.fragment_countdown) {

    private val args: CountdownFragmentArgs by navArgs()
    /**
     * Created once per fragment rather than per view, so setup runs on the same view model each
     * time the view is recreated.
     */
    private val countdownViewModel = CountdownFragmentViewModel()

    private lateinit var recyclerView: RecyclerView
    private lateinit var noShowtimesLabel: TextView

    /**
     * A null presentation type from the adapter falls back to BOOKING, because the countdown rows
     * are sessions to book.
     */
    private val sessionListener = object : CountdownAdapterListener {
        override fun sessionSelected(url: String, title: String, type: PresentationType?) {
            CrashManager.sharedCrashManager.logMessage(String.format("Countdown session selected with url: %s", url))
            present(activity, context, url, title, type ?: PresentationType.BOOKING)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackActivity()

        recyclerView = view.findViewById(R.id.countdown_recyclerview)
        noShowtimesLabel = view.findViewById(R.id.countdown_no_showtimes_label)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // The view's lifecycle owner ties the feed updates to this view, not to the fragment,
        // which outlives its view on the back stack.
        countdownViewModel.setup(Id.of(args.cinemaId), viewLifecycleOwner) { feed -> updateFeed(feed) }
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.hideBottomNav()
    }

    private fun updateFeed(feed: List<CountdownModel>?) {
        // The provider can leave null entries for sessions whose experience is missing.
        val sessions = feed?.filterNotNull() ?: emptyList()

        // An empty or null feed hides the list and drops its adapter, so no stale rows stay
        // behind. Any other feed gets a new adapter each time it arrives.
        if (sessions.isEmpty()) {
            noShowtimesLabel.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            recyclerView.adapter = null
        } else {
            noShowtimesLabel.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            recyclerView.adapter = CountdownAdapter(sessions, sessionListener)
        }
    }


    /**
     * An analytics failure, such as a JSONObject put error, is logged as a crash and does not stop
     * the screen from loading.
     */
    private fun trackActivity() {
        try {
            val params = JSONObject()
            params.put("screen_title", "Countdown View")
            AnalyticsEvent.track(null, context, "VOX_Screen_Loaded", params)
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }
    }

    override fun display(url: String?, title: String?, jSessionId: JsessionId?) {
        // title and url are asserted non-null, so a null in either one throws here before any
        // navigation happens.
        val direction = CountdownFragmentDirections.actionCountdownFragmentToWebFragment(title!!, url!!, jSessionId)

        findNavController().run {
            // The actions belong to this destination, so the stack is popped back to it first.
            if (currentDestination?.id != R.id.countdownFragment) popBackStack(R.id.countdownFragment, false)
            navigate(direction)
        }
    }

    override fun displayPreLogin() {
        val direction = CountdownFragmentDirections.actionCountdownFragmentToPreLoginContainerFragment(true)

        findNavController().run {
            if (currentDestination?.id != R.id.countdownFragment) popBackStack(R.id.countdownFragment, false)
            navigate(direction)
        }
    }
}
