/*
 * Shows the sessions for one cinema and one day, and lets the user change either and book, open a
 * movie or watch a trailer. onViewCreated picks and attaches the child selectors and the floating
 * action panel. It then registers three view model callbacks, which refresh the cinema header, the
 * list of dates and the session list. Picks made in the cinema or date selector go back into
 * showtimesViewModel.configure, so the list only changes when those callbacks fire again. Most
 * outgoing navigation first returns to the showtimes destination so that the generated actions can
 * resolve. onStop, onResume and onPause handle analytics, the action bar title and the bottom
 * navigation.
 */
package com.dalnevia.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalnevia.AppLink
import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.adapters.MovieClickListener
import com.dalnevia.adapters.ShowtimesAdapter
import com.dalnevia.analytics.braze.BrazeManager
import com.dalnevia.analytics.braze.EventName
import com.dalnevia.auth0.PresentationType
import com.dalnevia.auth0.models.JsessionId
import com.dalnevia.cinemaSelector.CinemaSelectorClickListener
import com.dalnevia.cinemaSelector.CinemaSelectorFragment
import com.dalnevia.cinemaSelector.CinemaSelectorType
import com.dalnevia.cinemaSelector.FiltersCinemaSelectorClickListener
import com.dalnevia.cinemaSelector.FiltersCinemaSelectorFragment
import com.dalnevia.crashHandling.CrashEventToken
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.data.FirebaseTrackingProvider
import com.dalnevia.data.Id
import com.dalnevia.data.MovieProvider
import com.dalnevia.data.PromotionCallback
import com.dalnevia.data.RegionProvider
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.dataManagers.FeatureManager
import com.dalnevia.dataManagers.PersonalisationManager
import com.dalnevia.dataManagers.PromotionManager
import com.dalnevia.dateSelector.DateSelectorClickListener
import com.dalnevia.dateSelector.DateSelectorFragment
import com.dalnevia.models.Promotion
import com.dalnevia.models.ShowtimeFragmentModel
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.models.filters.Filters
import com.dalnevia.models.firebaseTracking.TrackingCallback
import com.dalnevia.models.movie.MovieBannerModel
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.utils.ActionBarTitleManager
import com.dalnevia.utils.ActiveFilterManager
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AnimatorUtils
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.CinemaPickerCallback
import com.dalnevia.utils.CinemaPickerDialogue
import com.dalnevia.utils.DialogUtils
import com.dalnevia.utils.EventQueueManager
import com.dalnevia.utils.Image
import com.dalnevia.utils.LayoutUtils
import com.dalnevia.utils.UserProperty
import com.dalnevia.utils.VoxLog
import com.dalnevia.viewModels.ShowtimesFragmentViewModel

import org.json.JSONObject

/**
 * The display and displayPreLogin hooks of AuthenticationFragment are overridden near the end, so
 * web and pre-login screens opened through present() go through the same nav controller routing as
 * the rest of this screen.
 */
class ShowtimesFragment : AuthenticationFragment(R.layout.fragment_showtimes) {
  /**
   * Assigned early in onViewCreated, before any setup step or callback reads it; reading it
   * earlier throws UninitializedPropertyAccessException. Callers use as? casts because its
   * concrete type depends on the filters feature flag.
   */
  private lateinit var cinemaSelectorFragment: Fragment
  /**
   * The lazy lambda first runs in onViewCreated, after every property initialiser has finished, so
   * dateSelectorClickListener (declared below) is already set when it is passed in.
   */
  private val dateSelectorFragment: DateSelectorFragment by lazy { DateSelectorFragment(dateSelectorClickListener) }
  /**
   * These view references stay null until setupViews runs, and every use is null-safe, so view
   * model callbacks that arrive without a view change nothing.
   */
  private var recyclerView: RecyclerView? = null
  private var emptyResultsMessageView: TextView? = null
  private var emptyResultsButton: Button? = null

  /**
   * This is a plain instance owned by this fragment object rather than one obtained from a
   * ViewModelProvider, so its lifetime matches the fragment instance.
   */
  private val showtimesViewModel: ShowtimesFragmentViewModel by lazy { ShowtimesFragmentViewModel() }

  private var progressBarView: FrameLayout? = null
  private var cinemaClosureTextView: TextView? = null

  /**
   * A cinema tap opens the picker dialog only while the fragment has a context, and the chosen
   * cinema goes through cinemaSelected. A null cinema on an info tap is ignored.
   */
  private val cinemaSelectorListener: CinemaSelectorClickListener = CinemaSelectorClickListener(
      onCinemaClick = {
        context?.let { context ->
          CinemaPickerDialogue(
              context,
              false,
              null,
              object : CinemaPickerCallback {
                override fun onClick(cinema: CinemaSelectorModel) {
                  cinemaSelected(cinema)
                }
              }
          ).show()
        }
      },
      onInfoClick = {
        it?.let {
          CrashManager.sharedCrashManager.logMessage(
              String.format("Cinema selector info selected for cinema: %s", it.slug)
          )

          // Navigates by the cinema's id; its slug is only used for the crash log line above.
          val directions = ShowtimesFragmentDirections.showtimesToCinemaDetail(it.id)
          findNavController().navigate(directions)
        }
      }
  )

  /**
   * Opens the filter screen with the selected date as a string and the "SESSIONS" type. It uses
   * the activity's nav host controller rather than this fragment's own controller.
   */
  private val filtersCinemaSelectorListener: FiltersCinemaSelectorClickListener = FiltersCinemaSelectorClickListener(
      onCinemaClick = {
        activity?.let {
          val bundle = FilterFragmentArgs.Builder(
              dateSelectorFragment.getSelectedDate().toString(),
              "SESSIONS"
          ).build().toBundle()
          val navController = Navigation.findNavController(it, R.id.nav_host_fragment)
          navController.navigate(R.id.filterFragment, bundle)
        }
      }
  )

  /**
   * Only reconfigures the view model. The new sessions arrive later through the list callback
   * registered in setupViewModel.
   */
  private val dateSelectorClickListener: DateSelectorClickListener = DateSelectorClickListener(
      onDateClick = { date -> showtimesViewModel.configure(date) }
  )

  /**
   * onUpdate opens the countdown for the cinema in the update. onPrepare shows its alert only when
   * the current locale resolves to a region that also has a baseUrl; in every other case it does
   * nothing.
   */
  private val floatingActionClickListener: FloatingActionClickListener = FloatingActionClickListener(
      onUpdate = { cinema ->
        val directions = ShowtimesFragmentDirections.showtimesToCountdown(cinema.cinemaId)

        navigateToUsingNavController(directions)
      },
      onPrepare = { order ->
        when (val region = RegionProvider.fetch(AppSettings.getLocale())) {
          // The prepare dialog needs a region with a base url
          null -> Unit
          else -> {
            if (region.baseUrl != null) {
              DialogUtils.showAlert(
                  context, true, resources.getString(R.string.floating_action_prepare_alert_title),
                  resources.getString(R.string.floating_action_prepare_alert_message),
                  resources.getString(R.string.floating_action_prepare_alert_button_primary),
                  resources.getString(R.string.floating_action_prepare_alert_button_secondary),
                  { dialog, which ->
                    AnalyticsEvent.track(
                        null, context, "VOX_Prepare_Now_Pressed", null
                    )
                    // The primary button opens the order's prepareUrl through present() with the
                    // IEAT presentation type, after logging the press.
                    present(
                        activity, context, order.prepareUrl, resources.getString(R.string.floating_action_prepare_now_label),
                        PresentationType.IEAT
                    )
                  },
                  { dialog, which ->
                    dialog.dismiss()
                  }
              )
            }
          }
        }
      }
  )

  /**
   * Generated ShowtimesFragmentDirections actions resolve only from the showtimes destination.
   * When another screen sits on top, or there is no current destination, the stack is popped back
   * to showtimes first (false keeps showtimes itself). For example, from a movie detail screen it
   * pops to showtimes and then navigates to the web view.
   */
  private fun navigateToUsingNavController(directions: NavDirections) {
    val navController = findNavController()

    val destination = navController.currentDestination

    if (destination == null || destination.id != R.id.bottom_navigation_menu_showtimes_fragment) {
      navController.popBackStack(R.id.bottom_navigation_menu_showtimes_fragment, false)
    }

    navController.navigate(directions)
  }

  /**
   * Lazy for the same reason as dateSelectorFragment: floatingActionClickListener, declared above,
   * is fully built before first access.
   */
  private val floatingActionFragment: FloatingActionFragment by lazy { FloatingActionFragment(floatingActionClickListener) }

  private var expandRevealRunnable: Runnable? = null
  private var fadeAnimator: Animator? = null
  private var collapseAnimator: Animator? = null
  private var revealAnimator: Animator? = null
  private var expandAnimator: Animator? = null
  /**
   * When true, the next onPause leaves the action bar image title in place and resets this flag to
   * false.
   */
  private var openingNewActivity = false

  /**
   * The cast uses as?, so a missing adapter or one of another type is skipped and only a
   * ShowtimesAdapter is destroyed.
   */
  override fun onDestroy() {
    progressBarView?.let {
      it.viewTreeObserver?.removeOnGlobalLayoutListener { }
    }
    val showtimesAdapter = this.recyclerView?.adapter as? ShowtimesAdapter
    showtimesAdapter?.destroy()

    super.onDestroy()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    trackActivity()

    // The filters variant's callback turns on its active indicator when any SESSIONS filter tag is
    // active. It reads cinemaSelectorFragment only when invoked, which is after this assignment
    // has completed.
    this.cinemaSelectorFragment =
      if (FeatureManager.instance().isFiltersEnabled) FiltersCinemaSelectorFragment(
          Filters.Type.SESSIONS, filtersCinemaSelectorListener
      ) { view ->
        ((cinemaSelectorFragment as? FiltersCinemaSelectorFragment))
          ?.setActive(ActiveFilterManager.shared().getActiveFilterTags(Filters.Type.SESSIONS).isNotEmpty())
      } else CinemaSelectorFragment(cinemaSelectorListener)

    // Must run first because the later steps and the view model callbacks write to the view fields
    // that setupViews assigns.
    setupViews(view)
    setupCinemaSelector()
    setupDateSelector()
    setupRecyclerView()
    // Runs after both selectors are attached because its callbacks push the cinema and dates into
    // them.
    setupViewModel()
    createExpandRevealRunnable()
    createExpandRevealRunnable()
    setupProgressView()
    setupFloatingActionView()
    setupPromotionHeader(view)

    // The view event is logged only while a context is available.
    context?.let { BrazeManager.shared().logEvent(it, EventName.SHOWTIMES_VIEW) }

    // The provider is registered once per view against viewLifecycleOwner at RESUMED: it is shown
    // while the fragment is resumed and removed when the view is destroyed.
    setupMenu()

    // Tied to viewLifecycleOwner, so the observer ends with the view. Any change to the active
    // filters makes the view model refresh, and the result comes back through the list callback.
    ActiveFilterManager.shared().addActiveFilterObserver(viewLifecycleOwner) {
      showtimesViewModel.filtersChanged()
    }
  }

  /**
   * Queued view item events are flushed every time. The viewed item set is then cleared, except
   * when the pre-login container is showing, so that events survive a round trip through login.
   */
  override fun onStop() {
    super.onStop()

    EventQueueManager.instance().logViewItemListEvents()

    // Don't clear view item events if we are opening the login screen
    val shouldNotClearViewEventsFragment =
      (activity as? MainActivity)?.currentlyDisplayedFragment is PreLoginContainerFragment

    if (shouldNotClearViewEventsFragment) return

    EventQueueManager.instance().clearViewedItems()
  }

  override fun onStart() {
    super.onStart()
  }

  /**
   * Requires the host to be a MainActivity; the unchecked casts below throw ClassCastException
   * otherwise.
   */
  override fun onResume() {
    super.onResume()

    val supportActionBar = (activity as AppCompatActivity).supportActionBar
    if (supportActionBar != null) {
      ActionBarTitleManager.showActionBarImageTitle(supportActionBar)
    }
    (activity as MainActivity).displayBottomNav()
    // With no bulk file there is no data to show, so the method returns after the alert and skips
    // the message fetch and the filter indicator refresh.
    if (AppSettings.getLastBulkFilename(false) == null) {
      showNoBulkFileAlert()
      return
    }

    // A null message shows no dialog.
    showtimesViewModel.fetchMessage { message ->
      if (message != null) {
        val dialog = ViewDialog()
        dialog.showMessage(message, activity)
      }
    }

    (cinemaSelectorFragment as? FiltersCinemaSelectorFragment)?.let {
      it.setActive(ActiveFilterManager.shared().getActiveFilterTags(Filters.Type.SESSIONS).isNotEmpty())
    }
  }

  /**
   * The previous cinema is read before the new one is saved, so the analytics event can carry both
   * names. On a first selection only current_cinema_name is sent.
   */
  fun cinemaSelected(cinema: CinemaSelectorModel) {
    val previousCinema = AppSettings.getLastSelectedCinema(false)
    AppSettings.setLastSelectedCinema(cinema, false)
    showtimesViewModel.configure(cinema)
    try {
      val params = JSONObject()
      if (previousCinema != null) {
        params.put("previous_cinema_name", previousCinema.name)
      }
      params.put("current_cinema_name", cinema.name)
      AnalyticsEvent.track(
          AnalyticsEvent.AdjustEventToken.CINEMA_SELECTED,
          context,
          "VOX_Selected_Cinema_Changed",
          params
      )
    } catch (e: Exception) {
      CrashManager.sharedCrashManager.logCrash(e)
    }

    CrashManager.sharedCrashManager.logObject(cinema.slug, CrashEventToken.SELECTED_CINEMA)
  }

  override fun onPause() {
    super.onPause()

    if (!openingNewActivity) {
      (activity as AppCompatActivity).supportActionBar
        ?.let { ActionBarTitleManager.hideActionBarImageTitle(it) }
    } else {
      openingNewActivity = false
    }
  }

  /**
   * The empty state button leads to the coming soon list, the only alternative offered when no
   * sessions exist.
   */
  private fun setupViews(rootView: View) {
    recyclerView = rootView.findViewById(R.id.whatson_recyclerview)
    emptyResultsMessageView = rootView.findViewById(R.id.whatson_empty_message)
    this.emptyResultsButton = rootView.findViewById(R.id.whatson_empty_button)
    progressBarView = rootView.findViewById(R.id.whatson_progress_bar_view)
    cinemaClosureTextView = rootView.findViewById(R.id.whatson_cinema_closure_textview)

    emptyResultsButton?.setOnClickListener { navigateToComingSoon() }
  }

  /**
   * Unlike cinemaSelected, this reloads the view model without saving the cinema to settings or
   * sending analytics.
   */
  fun configureCinema(cinema: CinemaSelectorModel) {
    showtimesViewModel.configure(cinema)
  }

  private fun setupRecyclerView() {
    val layoutManager = LinearLayoutManager(context)
    layoutManager.orientation = RecyclerView.VERTICAL

    recyclerView?.layoutManager = layoutManager
  }

  /**
   * replace, not add, so a recreated view puts a new selector into the container instead of
   * stacking a second one.
   */
  private fun setupCinemaSelector() {
    childFragmentManager
      .beginTransaction()
      .replace(
        R.id.whatson_cinema_selector, cinemaSelectorFragment
      )
      .commitAllowingStateLoss()
  }

  private fun setupDateSelector() {
    childFragmentManager
      .beginTransaction()
      .replace(
        R.id.whatson_date_selector, dateSelectorFragment
      )
      .commitAllowingStateLoss()
  }

  /**
   * The start cinema is the saved one and may be null. The three callbacks fire in turn for the
   * cinema, for the list of available dates and for the session list.
   */
  private fun setupViewModel() {
    showtimesViewModel.setup(AppSettings.getLastSelectedCinema(false), viewLifecycleOwner, {
      // A null cinema leaves the header and the closure text unchanged. The selector is updated
      // only if it implements CinemaSelectorType.
      it?.let {
        (cinemaSelectorFragment as? CinemaSelectorType)?.updateCinema(it)

        if (it.closure != null) {
          cinemaClosureTextView?.visibility = View.VISIBLE
          cinemaClosureTextView?.text = it.closure
        } else {
          cinemaClosureTextView?.visibility = View.GONE
        }
      }
    }, {
      // The dates are set before centring so that centreDate works on the new list.
      dateSelectorFragment.updateForDates(it)
      dateSelectorFragment.centreDate()
    }) {
      // For an empty result the adapter is detached as well as hidden, so no rows from the
      // previous cinema or date stay bound.
      if (it.isEmpty()) {
        emptyResultsMessageView?.visibility = View.VISIBLE
        emptyResultsButton?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        recyclerView?.adapter = null
      } else {

        // The user property is the string "true" if at least one session belongs to a personalised
        // movie, and "false" otherwise.
        val hasPersonalisedMovie = it.stream().anyMatch(ShowtimeFragmentModel::isPersonalisedMovie)
        AnalyticsEvent.setUserProperty(
            context, UserProperty.of(UserProperty.Key.DID_SHOW_PERSONALISED_MOVIES)
          .value(hasPersonalisedMovie.toString())
          .finalise()
        )

        CrashManager.sharedCrashManager.logMessage(String.format("Showtimes session count: %s", it.size))

        emptyResultsMessageView?.visibility = View.GONE
        emptyResultsButton?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        // A new adapter is built for each result, and the post-midnight flag is read from the date
        // selector at that moment.
        val showtimesAdapter = ShowtimesAdapter(
            it,
            dateSelectorFragment.isPostMidnightDaySelected(),
            object : MovieClickListener {
              // The tracking fetch is asynchronous and present() runs at once, so the booking
              // screen opens without waiting for the tracking result.
              override fun bookingClicked(
                url: String,
                sessionId: String,
                screenTitle: String,
                type: PresentationType
              ) {
                DataManager.fetchTracking(
                    FirebaseTrackingProvider.Key.SELECT_SLOT, sessionId,
                    object : TrackingCallback {
                      override fun onSuccess(`object`: JSONObject) {
                        // The check runs when the callback fires, which may be after the fragment
                        // has lost its context.
                        if (context != null) {
                          AnalyticsEvent.track(
                              AnalyticsEvent.AdjustEventToken.SELECT_SLOT, context,
                              FirebaseTrackingProvider.Key.SELECT_SLOT.value, `object`
                          )
                        }
                      }

                      override fun onFailure(error: Error) {
                        VoxLog.errorLog(error)
                      }
                    }
                )
                this@ShowtimesFragment.present(activity, context, url, screenTitle, type)
              }

              // Uses the same pop-to-showtimes rule as navigateToUsingNavController but records
              // the order analytics between the pop and the navigate. The adapter position is
              // reported as the movie's order.
              override fun posterClicked(position: Int, clickedMovie: MovieBannerModel) {
                // track the selected item
                val trackingBundle = FirebaseTrackingProvider.shared()
                  .getTrackingBundle(
                    FirebaseTrackingProvider.Key.SELECT_ITEM,
                    clickedMovie.slug
                  )

                AnalyticsEvent.track(
                    AnalyticsEvent.AdjustEventToken.SELECT_ITEM, context,
                    FirebaseTrackingProvider.Key.SELECT_ITEM.value, trackingBundle
                )

                CrashManager.sharedCrashManager.logMessage(
                  String.format(
                    "Showtimes movie selected: %s", clickedMovie.slug
                  )
                )

                val directions =
                  ShowtimesFragmentDirections.showtimesToMovie(clickedMovie.movieId, false)

                val navController = findNavController()
                val destination = navController.currentDestination
                if (destination == null || destination.id != R.id.bottom_navigation_menu_showtimes_fragment) {
                  navController.popBackStack(R.id.bottom_navigation_menu_showtimes_fragment, false)
                }

                selectedMovieOrderAnalytics(
                  clickedMovie.title, position,
                  PersonalisationManager.instance().hasMovie(clickedMovie.movieId)
                )

                navController.navigate(directions)
              }

              // The movie is looked up by id for the current locale, and its movieId is passed to
              // the trailer screen through the activity's nav host controller.
              override fun trailerClicked(movieId: String) {
                val movie = MovieProvider.fetch(AppSettings.getLocale(), Id.of(movieId))
                activity?.let {
                    val bundle = TrailerFragmentArgs.Builder(movie!!.movieId).build().toBundle()
                    val navController = Navigation.findNavController(it, R.id.nav_host_fragment)
                    navController.navigate(R.id.trailerFragment, bundle)
                }
              }
            }
        )
        recyclerView?.adapter = showtimesAdapter
      }
    }
  }

  /**
   * The banner is shown only when the HOME promotion has a url. Its height is converted from the
   * promotion's dp value to pixels.
   */
  private fun setupPromotionHeader(rootView: View) {
    PromotionManager.instance().getPromotion(
        Promotion.Slot.HOME,
        object : PromotionCallback {
          override fun onComplete(promotion: Promotion) {
            val imageView = rootView.findViewById<ImageView>(R.id.home_banner)

            promotion
            .url?.let {
              Image.lazyload(it, imageView)

              imageView.visibility = View.VISIBLE
              imageView.layoutParams.height = LayoutUtils.convertDpToPixel(
                promotion.height!!.toFloat(), context
              ).toInt()

              // The image is clickable only when the promotion has an action. A tap writes that
              // action into the activity intent's data and calls handleAppLink, so the banner
              // reuses the activity's deep link handling.
              if (promotion.action != null) {
                imageView.isClickable = true

                imageView.setOnClickListener {
                  val mainActivity = activity as? MainActivity
                  mainActivity?.let {
                    it.intent.data = Uri.parse(promotion.action)
                    it.handleAppLink()
                  }
                }
              }
            }
          }

          // When no promotion arrives, the banner keeps its layout default and only a log line is
          // written.
          override fun onFailure(error: String) {
            VoxLog.log(
              String.format(
                "No promotion for slot %s", Promotion.Slot.HOME
              )
            )
          }
        })
  }

  /**
   * The animators are read when the runnable runs, not when it is created, so animators built
   * later in the layout listener are included. Null ones are skipped and the rest start together.
   */
  private fun createExpandRevealRunnable() {
    expandRevealRunnable = Runnable {
      val animatorSet = AnimatorSet()
      animatorSet.interpolator = AccelerateDecelerateInterpolator()

      expandAnimator?.let(animatorSet::play)
      revealAnimator?.let(animatorSet::play)

      animatorSet.start()
    }
  }

  /**
   * The reveal and fade animators need only the view, but expand and collapse need its measured
   * height, so those two are built in the first global layout pass. For a measured height of 48px,
   * expand runs 0→48 and collapse runs 48→0.
   */
  private fun setupProgressView() {
    this@ShowtimesFragment.revealAnimator = AnimatorUtils.buildRevealAnimator(progressBarView)
    this@ShowtimesFragment.fadeAnimator = AnimatorUtils.buildFadeAnimator(progressBarView)

    progressBarView?.viewTreeObserver?.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
          override fun onGlobalLayout() {
            progressBarView?.height?.let { progressHeight ->
              this@ShowtimesFragment.expandAnimator = AnimatorUtils.buildExpandAnimator(
                  progressBarView, 0, progressHeight
              )
              this@ShowtimesFragment.collapseAnimator = AnimatorUtils.buildCollapseAnimator(
                  progressBarView, progressHeight, 0
              )

              // The listener removes itself before the height is set to 0. This captures the full
              // height once, and the bar then starts collapsed and waits for the expand animation.
              progressBarView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
              progressBarView?.layoutParams?.height = 0
              progressBarView?.requestLayout()
            }
          }
        }
    )
  }

  private fun setupFloatingActionView() {
    childFragmentManager
      .beginTransaction()
      .replace(
        R.id.showtimes_floating_action__container,
        this@ShowtimesFragment.floatingActionFragment
      )
      .commitAllowingStateLoss()
  }

  /**
   * The app link override is set before the tab is selected, so the movies screen opens on coming
   * soon. Requires the host to be a MainActivity.
   */
  private fun navigateToComingSoon() {
    val mainActivity = activity as MainActivity
    mainActivity.fragmentOverrideAppLink(AppLink.Type.COMING_SOON)
    val navView = mainActivity.findViewById<BottomNavigationView>(R.id.nav_view)
    navView.selectedItemId = R.id.bottom_navigation_menu_movies_fragment
  }

  /**
   * The screen load is sent to two analytics paths. A failure in the first is logged, and the view
   * tracking call still runs.
   */
  private fun trackActivity() {
    try {
      val params = JSONObject()
      params.put("screen_title", "What's on View")
      AnalyticsEvent.track(
          null, context, "VOX_Screen_Loaded", params
      )
    } catch (e: Exception) {
      CrashManager.sharedCrashManager.logCrash(e)
    }

    TealiumManager.shared.trackView(
      Properties.collection()
        .add(Key.SCREEN, "whats_on")
        .add(Key.APP_SECTION, "movies")
        .add(Key.LANGUAGE, AppSettings.getLanguage())
        .add(Key.REGION, AppSettings.getRegion())
        .finalise()
    )
  }

  /**
   * Retry resets the bulk file through DataManager. getString throws IllegalStateException when
   * the fragment is not attached, and that case is logged instead of crashing.
   */
  private fun showNoBulkFileAlert() {
    try {
      DialogUtils.showAlert(
          context, false,
          getString(R.string.alert_no_data_title),
          getString(R.string.alert_no_data_message),
          getString(R.string.alert_retry),
          getString(R.string.alert_cancel),
          { dialog, which ->
            DataManager.resetBulkfile(context, activity)
          },
          { dialog, which -> dialog.dismiss() }
      )
    } catch (e: IllegalStateException) {
      CrashManager.sharedCrashManager.logCrash(e)
      VoxLog.exceptionLog(e)
    }
  }

  /**
   * The title and url are asserted non-null and throw if either is missing. jsessionId may be null
   * and is passed through unchanged.
   */
  override fun display(
    destinationUrl: String?, screenTitle: String?,
    jsessionId: JsessionId?
  ) {
    CrashManager.sharedCrashManager.logMessage(
      String.format(
        "Showtime selected with url: %s", destinationUrl
      )
    )
    val directions = ShowtimesFragmentDirections.showtimesToWeb(
      screenTitle!!, destinationUrl!!, jsessionId
    )
    navigateToUsingNavController(directions)
  }

  override fun displayPreLogin() {
    val directions = ShowtimesFragmentDirections.showtimesToPreLogin(true)
    navigateToUsingNavController(directions)
  }

  fun selectedMovieOrderAnalytics(
    movieTitle: String, order: Int,
    isPersonalisedMovie: Boolean
  ) {
    try {
      val params = JSONObject()
      params.put("movie_order", order)
      params.put("movie_title", movieTitle)
      params.put("personalised", isPersonalisedMovie)
      AnalyticsEvent.track(
          null, context, "vox_ordered_movie_selected", params
      )
    } catch (e: Exception) {
      CrashManager.sharedCrashManager.logCrash(e)
    }
  }

  /**
   * Each time the menu is built, any item titled exactly "Search" is hidden on this screen.
   */
  private fun setupMenu() {
    requireActivity().addMenuProvider(object : MenuProvider {
      override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        for (item in menu) {
          if (item.title != null && item.title == "Search") {
            item.isVisible = false
          }
        }
      }

      override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return true
      }
    }, viewLifecycleOwner, Lifecycle.State.RESUMED)
  }
}
