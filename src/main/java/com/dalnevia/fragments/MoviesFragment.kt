/*
 * Runs the movies tab: a horizontal carousel of slides that auto-advances every seven seconds,
 * above a vertical list of movie collections. Both lists are filled by callbacks passed to
 * MoviesFragmentViewModel in setupViewModel, which is set up with the last selected cinema. A
 * child cinema selector, plain or filter-aware depending on a feature flag, lets the user pick a
 * cinema or filters, and that reconfigures or redraws the view model. Taps on movies, slides and
 * cinema info log analytics, then navigate, first popping back to the movies tab root when another
 * destination is current. A Timer is created for each view and cancelled with it, and onResume
 * uses up any pending app link by scrolling to the matching collection.
 */
package com.dalnevia.fragments

import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalnevia.Application
import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.adapters.CarouselAdapter
import com.dalnevia.adapters.MoviesCollectionParentContainerAdapter
import com.dalnevia.analytics.braze.BrazeManager
import com.dalnevia.analytics.braze.EventName
import com.dalnevia.cinemaSelector.CinemaSelectorClickListener
import com.dalnevia.cinemaSelector.CinemaSelectorFragment
import com.dalnevia.cinemaSelector.CinemaSelectorType
import com.dalnevia.cinemaSelector.FiltersCinemaSelectorClickListener
import com.dalnevia.cinemaSelector.FiltersCinemaSelectorFragment
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.data.FirebaseTrackingProvider
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.dataManagers.FeatureManager
import com.dalnevia.models.Carousel
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.models.filters.Filters
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.utils.ActiveFilterManager
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.CinemaPickerCallback
import com.dalnevia.utils.CinemaPickerDialogue
import com.dalnevia.utils.EventQueueManager
import com.dalnevia.utils.PagerDecorator
import com.dalnevia.viewModels.MoviesFragmentViewModel
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class MoviesFragment : Fragment(R.layout.fragment_movies) {
  private lateinit var collectionsRecyclerView: RecyclerView
  private lateinit var carouselRecyclerView: RecyclerView
  private lateinit var scrollView: NestedScrollView
  /**
   * Assigned in setupCinemaSelectorFragment and holds either a FiltersCinemaSelectorFragment or a
   * CinemaSelectorFragment, so callers narrow it with as? and skip the other type.
   */
  private lateinit var cinemaSelectorFragment: Fragment
  /**
   * Null until startCarouselTimer runs and again after onDestroyView, so the timer only lives
   * while a view exists.
   */
  private var timer: Timer? = null
  /**
   * Initialised with the fragment object rather than the view, so the same view model is set up
   * again on every onViewCreated.
   */
  var moviesFragmentViewModel = MoviesFragmentViewModel()

  /**
   * The first lambda opens the cinema picker dialog; the second handles the cinema info tap and
   * does nothing when the cinema is null.
   */
  private val cinemaSelectorListener = CinemaSelectorClickListener({
    this.context?.let {
      CinemaPickerDialogue(it, true, null, object : CinemaPickerCallback {
        override fun onClick(cinema: CinemaSelectorModel) {
          AppSettings.setLastSelectedCinema(cinema, false)
          // Reconfiguring with the picked cinema makes the view model refill the carousel and
          // collection callbacks registered in setupViewModel.
          moviesFragmentViewModel.configure(it.resources, cinema)
        }
      }).show()
    }
  }, {
    it?.let { cinema ->
      CrashManager.sharedCrashManager.logMessage("Cinema selector info selected for cinema: ${cinema.slug}")
      MoviesFragmentDirections.moviesToCinemaDetail(cinema.id).run {
        // Return to the movies tab root before navigating away from another destination
        val controller = findNavController()
        // The directions are actions defined on the movies root, and Navigation throws if the
        // current destination lacks the action, so the stack is popped back to the root first
        // while keeping the root itself.
        if (controller.currentDestination?.id != R.id.bottom_navigation_menu_movies_fragment) {
          controller.popBackStack(R.id.bottom_navigation_menu_movies_fragment, false)
        }
        controller.navigate(this)
      }
    }
  })

  /**
   * Opens the filter screen through the activity's nav host with no first argument and the MOVIES
   * filter type name.
   */
  private val filtersCinemaSelectorListener = FiltersCinemaSelectorClickListener {
    activity?.let { activity ->
      val bundle = FilterFragmentArgs.Builder(
        null,
        Filters.Type.MOVIES.name
      ).build().toBundle()

      Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.filterFragment, bundle)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Runs on every view creation, so returning to this tab from the back stack logs the screen
    // again.
    trackActivity()
    // The base class inflates R.layout.fragment_movies, passed to the constructor.
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Views must exist before setupViewModel, because its callbacks assign adapters to the
    // recycler views, and the timer starts last so it has a carousel to scroll.
    setupViews(view)
    setupViewModel()
    setupCinemaSelectorFragment()
    context?.let { BrazeManager.shared().logEvent(it, EventName.MOVIES_VIEW) }
    startCarouselTimer()
  }

  override fun onResume() {
    super.onResume()

    (activity as MainActivity).displayBottomNav()
    (cinemaSelectorFragment as? FiltersCinemaSelectorFragment)?.let {
      // Refreshed on resume because the filter screen may have changed the active movie filters
      // while this fragment was paused.
      val activeFilters = ActiveFilterManager.shared().getActiveFilterTags(Filters.Type.MOVIES)
      it.setActive(activeFilters.isNotEmpty())
    }

    // The app link is removed before it is used, so it is handled once even if onResume runs
    // again.
    if (activity is MainActivity) {
      (activity as MainActivity).appLink?.let { appLink ->
        (activity as? MainActivity)?.removeAppLink()

        (collectionsRecyclerView.adapter as? MoviesCollectionParentContainerAdapter).let { movieAdapter ->
          collectionsRecyclerView.adapter?.let {
            for (i in 0 until it.itemCount) {
              // The loop checks every adapter position, and each matching slug posts its own
              // scroll; if collection 2 matches, the view scrolls to the y offset of child 2.
              if (movieAdapter?.getItem(i)?.slug == appLink.slug) {
                scrollView.post {
                  // Posted so the scroll runs after the current layout pass; it assumes the child
                  // index equals the adapter position.
                  scrollView.smoothScrollTo(0, collectionsRecyclerView.getChildAt(i).y.toInt())
                }
              }
            }
          }
        }
      }
    }
  }

  override fun onStop() {
    super.onStop()

    // Viewed-item events gathered during the visit are flushed and then cleared, so the next visit
    // starts with an empty queue.
    EventQueueManager.instance().logViewItemListEvents()
    EventQueueManager.instance().clearViewedItems()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The carousel timer started with the view stops with it; the next view starts it again.
    timer?.cancel()
    timer = null
  }

  private fun setupViews(rootView: View) {
    collectionsRecyclerView = rootView.findViewById(R.id.movies_carousel_small_recycler_view)
    scrollView = rootView.findViewById(R.id.movies_scollview)
    collectionsRecyclerView.layoutManager = LinearLayoutManager(context)
    // Nested scrolling is off so the outer NestedScrollView alone scrolls the collections.
    collectionsRecyclerView.isNestedScrollingEnabled = false

    carouselRecyclerView = rootView.findViewById(R.id.movies_carousel_large_recycler_view)
    // Snapping one page per slide keeps findFirstVisibleItemPosition in the timer task equal to
    // the slide on screen.
    val helper = PagerSnapHelper()
    helper.attachToRecyclerView(carouselRecyclerView)
    carouselRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
  }

  private fun setupViewModel() {
    moviesFragmentViewModel.setup(
      resources = requireContext().resources,
      cinema = AppSettings.getLastSelectedCinema(true),
      lifecycleOwner = viewLifecycleOwner,
      cinemaListener = {
        it?.let { cinema -> (cinemaSelectorFragment as? CinemaSelectorType)?.updateCinema(cinema) }
      },
      collectionFeedListener = { collections ->
        val adapter = MoviesCollectionParentContainerAdapter(collections) {
          // Analytics failures are caught and logged, so the tap still reaches Firebase tracking
          // and navigation.
          try {
            val obj = JSONObject()

            obj.put("movie_title", it.title)
            obj.put("movie_language", it.language)
            AnalyticsEvent.track(null, Application.getContext(), "vox_movie_collection_selected", obj)
          } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
          }
          //Firebase
          FirebaseTrackingProvider.shared().getTrackingBundle(
            FirebaseTrackingProvider.Key.SELECT_ITEM,
            it.slug
          ).also { p ->
            AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.SELECT_ITEM, context,
              FirebaseTrackingProvider.Key.SELECT_ITEM.value, p)
          }

          // The selected date is cleared before opening the movie screen.
          DataManager.setSelectedDate(null)
          CrashManager.sharedCrashManager.logMessage("Movies Fragment movie selected: ${it.slug}")
          // A movie with a null id navigates with an empty string.
          MoviesFragmentDirections.moviesToMovie(it.id ?: "", true).run {
            // Return to the movies tab root before navigating away from another destination
            val controller = findNavController()
            if (controller.currentDestination?.id != R.id.bottom_navigation_menu_movies_fragment) {
              controller.popBackStack(R.id.bottom_navigation_menu_movies_fragment, false)
            }
            controller.navigate(this)
          }
        }
        collectionsRecyclerView.adapter = adapter
      },
      carouselFeedListener = { slides ->
        val carouselAdapter = CarouselAdapter(slides) { slide ->
          try {
            val obj = JSONObject()
            obj.put("movie_title", slide.action)
            obj.put(
              "carousel_slot",
              Carousel.Slot.HOME.value
            )
            AnalyticsEvent.track(null, Application.getContext(), "vox_carousel_selected", obj)
          } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
          }
          // The slide action is parsed as a URI into the activity's intent and handled by
          // MainActivity as an app link, so the cast assumes that host.
          activity?.let {
            it.intent.data = Uri.parse(slide.action)
            (it as MainActivity).handleAppLink()
          }
        }
        carouselRecyclerView.adapter = carouselAdapter
        carouselRecyclerView.addItemDecoration(PagerDecorator())
        carouselRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
          override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Restart the auto-scroll countdown when the user swipes the carousel
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
              // startCarouselTimer cancels and reschedules, so the next auto-advance comes a full
              // seven seconds after the user's drag.
              startCarouselTimer()
            }
          }
        })
      })
  }

  private fun setupCinemaSelectorFragment() {
    // With filters enabled, the callback redraws the view model and updates the selector's active
    // state from the current movie filter tags.
    cinemaSelectorFragment = if (FeatureManager.instance().isFiltersEnabled) {
      FiltersCinemaSelectorFragment(Filters.Type.MOVIES, filtersCinemaSelectorListener) { _ ->
        moviesFragmentViewModel.redraw(requireContext().resources)
        (cinemaSelectorFragment as? FiltersCinemaSelectorFragment)?.let {
          val activeFilters = ActiveFilterManager.shared().getActiveFilterTags(Filters.Type.MOVIES)
          it.setActive(activeFilters.isNotEmpty())
        }
      }
    } else {
      CinemaSelectorFragment(cinemaSelectorListener)
    }

    // commitAllowingStateLoss lets the replace go ahead even after the host has saved its state,
    // instead of throwing.
    childFragmentManager.beginTransaction()
      .replace(R.id.movies_cinema_selector_container, cinemaSelectorFragment)
      .commitAllowingStateLoss()
  }

  /**
   * Any previous timer is cancelled first, so only one carousel timer runs; the first tick comes
   * 7000 ms after the call, then every 7000 ms.
   */
  internal fun startCarouselTimer() {
    timer?.cancel()
    timer = null

    timer = Timer().apply {
      schedule(timerTask(), 7000L, 7000L)
    }
  }

  private fun timerTask(): TimerTask {
    return object : TimerTask() {
      override fun run() {
        // TimerTask runs on the timer thread, so the view work is moved to the UI thread; once the
        // fragment is detached, activity is null and the tick does nothing.
        activity?.runOnUiThread {
          var currentSlide = (carouselRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

          // Wraps around: with 5 slides, a tick at position 4 scrolls to 0 and at position 2
          // scrolls to 3; a null adapter always takes the advance branch.
          if (carouselRecyclerView.adapter != null && currentSlide == carouselRecyclerView.adapter!!.itemCount - 1) {
            carouselRecyclerView.smoothScrollToPosition(0)
          } else carouselRecyclerView.smoothScrollToPosition(currentSlide + 1)
        }
      }
    }
  }

  /**
   * Failures while building or sending the JSON event are caught and logged, so the Tealium view
   * is still tracked.
   */
  private fun trackActivity() {
    try {
      val obj = JSONObject()
      obj.put("screen_title", "Movies View")
      AnalyticsEvent.track(null, context, "VOX_Screen_Loaded", obj)
    } catch (e: Exception) {
      CrashManager.sharedCrashManager.logCrash(e)
    }
    //Tealium
    TealiumManager.shared.trackView(Properties.collection()
      .add(Key.SCREEN, "movies")
      .add(Key.APP_SECTION, "movies")
      .add(Key.LANGUAGE, AppSettings.getLanguage())
      .add(Key.REGION, AppSettings.getRegion())
      .finalise())
  }

  /**
   * toString gives the numeric value, so NOW_SHOWING prints "1", while getSlug returns the
   * localised string resource for each type.
   */
  enum class ShowingType(private val value: Int) {
    PERSONALISATION(0),
    NOW_SHOWING(1),
    COMING_SOON(2);

    override fun toString(): String {
      return this.value.toString()
    }

    fun getSlug(resources: Resources): String {
      return when (this) {
        PERSONALISATION -> resources.getString(R.string.movies_personalisation)
        NOW_SHOWING -> resources.getString(R.string.movies_nowshowing)
        COMING_SOON -> resources.getString(R.string.movies_comingsoon)
      }

    }
  }
}
