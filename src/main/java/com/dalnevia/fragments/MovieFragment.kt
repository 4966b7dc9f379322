/*
 * Shows one movie's details, its session times for a chosen cinema and date, and related movies,
 * and reports screen, share and selection events to several analytics services. onCreateView reads
 * the navigation arguments and registers the share menu. onViewCreated then binds the views and
 * starts MovieFragmentViewModel with three callbacks, for cinema, dates and sessions, which push
 * results into the two child selector fragments and the sessions list. After that it attaches
 * those child fragments, sets up the lists, fills the header and builds the expand/collapse
 * animation. The view model's movie is the state shared by the header, tracking, share and picker
 * code; each of them does nothing movie-specific while it is null.
 */
package com.dalnevia.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.adapters.CollectionMoviesAdapter
import com.dalnevia.adapters.MovieSessionsAdapter
import com.dalnevia.analytics.braze.BrazeManager
import com.dalnevia.analytics.braze.EventName
import com.dalnevia.auth0.models.JsessionId
import com.dalnevia.cinemaSelector.CinemaSelectorClickListener
import com.dalnevia.cinemaSelector.CinemaSelectorFragment
import com.dalnevia.crashHandling.CrashEventToken
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.data.CinemaProvider
import com.dalnevia.data.FirebaseTrackingProvider
import com.dalnevia.data.Id
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.dateSelector.DateSelectorClickListener
import com.dalnevia.dateSelector.DateSelectorFragment
import com.dalnevia.models.cinema.Cinema
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.models.firebaseTracking.TrackingCallback
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AnimatorUtils
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.CinemaPickerCallback
import com.dalnevia.utils.CinemaPickerDialogue
import com.dalnevia.utils.EventQueueManager
import com.dalnevia.utils.FontsHelper
import com.dalnevia.utils.Image
import com.dalnevia.utils.MarginItemDecoration
import com.dalnevia.utils.UserProperty
import com.dalnevia.utils.VoxLog
import com.dalnevia.viewModels.MovieFragmentViewModel

import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * The layout is handed to the AuthenticationFragment constructor, and display and displayPreLogin
 * below override its navigation hooks.
 */
class MovieFragment : AuthenticationFragment(R.layout.fragment_movie) {

    /**
     * Runs during construction, but both builders only return lambdas; the view model declared
     * further down is read only when those lambdas run later, so it is initialised by then.
     */
    private val cinemaSelectorListener = CinemaSelectorClickListener(buildNewCinema(), buildCinemaDetails())
    /**
     * A date picked in the date selector reconfigures the view model with that date, which then
     * reports back through the callbacks registered in setupViewModel.
     */
    private val dateSelectorClickListener = DateSelectorClickListener { date -> movieFragmentViewModel.configure(date) }

    private val cinemaSelectorFragment = CinemaSelectorFragment(cinemaSelectorListener)
    private val dateSelectorFragment = DateSelectorFragment(dateSelectorClickListener)

    private lateinit var relatedMoviesRecyclerView: RecyclerView
    private lateinit var relatedMoviesLabel: TextView
    private lateinit var relatedMovieContainer: View
    private lateinit var headerPosterImageView: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var comingSoonTextView: TextView
    private lateinit var headerTitleTextView: TextView
    private lateinit var headerLanguageTextView: TextView
    private lateinit var headerRunTimeTextView: TextView
    private lateinit var classificationImageView: ImageView
    private lateinit var playIconView: View
    private lateinit var headerGenreTextView: TextView
    private lateinit var headerReleaseDateTextView: TextView
    private lateinit var headerStarringTextView: TextView
    private lateinit var headerSubtitlesTextView: TextView
    private lateinit var headerSynopsisTextView: TextView
    private lateinit var collapsibleInfoView: View
    private lateinit var dropdownIconView: View
    private lateinit var bottomLayout: LinearLayout

    /**
     * A plain instance made with the fragment and not a lifecycle-scoped ViewModel, so it is
     * recreated together with this fragment.
     */
    internal val movieFragmentViewModel = MovieFragmentViewModel()

    /**
     * Taken from the navigation argument in onCreateView and passed on to the view model, to
     * related-movie navigation and to the cinema picker's reset rule.
     */
    internal var comeFromMovies: Boolean = false

    private val args: MovieFragmentArgs by navArgs()

    /**
     * The arguments are read here, before onViewCreated calls setupViewModel, which depends on
     * comeFromMovies.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        comeFromMovies = args.hasComeFromMovies
        setupMenu()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Flushes the queued list-view events each time the screen stops being visible.
     */
    override fun onStop() {
        super.onStop()
        EventQueueManager.instance().logViewItemListEvents()

        val activity = activity as? MainActivity

        // The viewed-item queue is kept only while the pre-login screen is shown; with no
        // MainActivity the check is true and the queue is cleared.
        if(activity?.currentlyDisplayedFragment !is PreLoginContainerFragment) {
            EventQueueManager.instance().clearViewedItems()
        }
    }

    /**
     * The order matters: views are bound before the view model callbacks can touch them, and the
     * header and related-movie setup read data that the view model has already loaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews(view)
        setupViewModel()

        // Tracking runs after setupViewModel(), so the view model holds the movie it reports.
        trackActivity()

        context?.let {
            trackMovie(it)
        }

        setupCinemaSelector()
        setupDateSelector()
        setupRecyclerView()
        setupRelatedMoviesRecyclerView()
        setupHeaderView()
        setupExpandableInfoView()

        context?.let {
            // Braze gets a movie-view event each time the view is created, provided a context is
            // attached.
            BrazeManager.shared().logEvent(it, EventName.MOVIE_VIEW)
        }
    }

    /**
     * Runs on every start, so returning to this screen re-hides the bottom navigation and sends
     * another view_item event with the movie's slug, which is null while there is no movie.
     */
    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.hideBottomNav()
        AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.VIEW_ITEM,
                context,
                FirebaseTrackingProvider.Key.VIEW_ITEM.value,
                FirebaseTrackingProvider.shared().getTrackingBundle(FirebaseTrackingProvider.Key.VIEW_ITEM, movieFragmentViewModel.movie?.slug)
        )
    }

    /**
     * Setup the menu for the toolbar.
     */
    private fun setupMenu() {
        // Tied to the view lifecycle at RESUMED, so the share item is shown only while this screen
        // is resumed and is removed with the view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Clearing first drops any items left by other providers before the movie menu is
                // inflated.
                menu.clear()
                menuInflater.inflate(R.menu.menu_movie, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.menu_share) {
                    // Without a loaded movie the tap is not handled, and no share event or intent
                    // is sent.
                    val movie = movieFragmentViewModel.movie ?: return false

                    context?.let { reportMovieShare(it) }

                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, getString(R.string.movie_share_movie_message, movie.title))
                        type = "text/plain"
                    }

                    // Sends the plain-text share message built from the movie title through the
                    // standard ACTION_SEND intent.
                    startActivity(sendIntent)
                    return true
                }
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Binds every lateinit view; it must run before any other setup method here, or they would
     * touch uninitialised properties.
     */
    private fun setupViews(view: View){
        headerPosterImageView = view.findViewById(R.id.movie_details_header_poster)
        recyclerView = view.findViewById(R.id.movie_details_recyclerview)
        relatedMoviesRecyclerView = view.findViewById(R.id.movies_collection_recycler_view)
        relatedMoviesLabel = view.findViewById(R.id.related_movies_collection_label)
        relatedMovieContainer = view.findViewById(R.id.movie_details_related_view)
        comingSoonTextView = view.findViewById(R.id.movie_details_coming_soon_message)
        headerTitleTextView = view.findViewById(R.id.movie_details_header_title)
        headerLanguageTextView = view.findViewById(R.id.movie_details_header_language)
        headerRunTimeTextView = view.findViewById(R.id.movie_details_header_runtime)
        classificationImageView = view.findViewById(R.id.movie_details_header_classification_icon)
        playIconView = view.findViewById(R.id.movie_details_play_icon)
        headerGenreTextView = view.findViewById(R.id.movie_details_header_genre)
        headerReleaseDateTextView = view.findViewById(R.id.movie_details_header_release_date)
        headerStarringTextView = view.findViewById(R.id.movie_details_header_starring)
        headerSubtitlesTextView = view.findViewById(R.id.movie_details_header_subtitles)
        headerSynopsisTextView = view.findViewById(R.id.movie_details_header_synopsis)
        collapsibleInfoView = view.findViewById(R.id.movie_details_collapsable_info)
        dropdownIconView = view.findViewById(R.id.movie_details_header_dropdown_icon)
        bottomLayout = view.findViewById(R.id.movie_details_header_bottom_layout)
        relatedMoviesLabel.text = resources.getString(R.string.movie_related_title)
    }

    /**
     * Starts loading with the last selected cinema looked up for the current locale; the three
     * lambdas are the view model's cinema, dates and sessions callbacks, in that order.
     */
    private fun setupViewModel(){
        val lastSelectedCinema = CinemaProvider.fetch(AppSettings.getLocale(),
                Id.of(AppSettings.getLastSelectedCinema(true).id))

        val movieId = args.movieId

        // When the cinema callback delivers null, the selector keeps what it was showing.
        movieFragmentViewModel.setup(context, comeFromMovies, movieId, lastSelectedCinema, viewLifecycleOwner, { cinema ->
            cinema?.run { cinemaSelectorFragment.updateCinema(CinemaSelectorModel(this)) }
        }, { dates ->
            dateSelectorFragment.updateForDates(dates)
            // After new dates are set, the selector is scrolled so the selected date is centred.
            dateSelectorFragment.centreDate()
        }, { sessions ->
            if(sessions.isEmpty()){
                // With no sessions, both selectors are hidden, a coming-soon message is shown and
                // the list adapter is removed.
                cinemaSelectorFragment.view?.visibility = View.GONE
                dateSelectorFragment.view?.visibility = View.GONE
                comingSoonTextView.visibility = View.VISIBLE
                recyclerView.adapter = null
            }else{
                cinemaSelectorFragment.view?.visibility = View.VISIBLE
                dateSelectorFragment.view?.visibility = View.VISIBLE
                comingSoonTextView.visibility = View.GONE
                // The adapter gets the post-midnight flag for the selected day at the moment it is
                // built, so a later date change needs a new sessions callback to update it.
                recyclerView.adapter = MovieSessionsAdapter(sessions, dateSelectorFragment.isPostMidnightDaySelected())
                { url, title, presentationType ->

                    val uri = Uri.parse(url)
                    // The last path segment of the session URL is used as the slug for tracking; a
                    // URL ending in /abc gives "abc".
                    val slug = uri.lastPathSegment

                    // Tracking data is fetched per tapped session, and the SELECT_SLOT event is
                    // sent only when the fetch succeeds and a context is still attached; failures
                    // are only logged.
                    DataManager.fetchTracking(FirebaseTrackingProvider.Key.SELECT_SLOT, slug, object : TrackingCallback {
                        override fun onSuccess(t: JSONObject?) {
                            context?.let {
                                AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.SELECT_SLOT,
                                        context,
                                        FirebaseTrackingProvider.Key.SELECT_SLOT.value,
                                        t
                                )
                            }
                        }

                        override fun onFailure(error: Error?) {
                            VoxLog.errorLog(error)
                        }
                    })

                    // Presentation is started right after the tracking request and does not depend
                    // on its result.
                    present(activity, context, url, title, presentationType)
                }
            }

            // Rebuilt on every sessions callback, whether sessions are empty or not, from the view
            // model's current related-movies list.
            relatedMoviesRecyclerView.adapter = CollectionMoviesAdapter(movieFragmentViewModel.relatedMovies) {

                AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.SELECT_ITEM,
                        context,
                        FirebaseTrackingProvider.Key.SELECT_ITEM.value,
                        FirebaseTrackingProvider.shared().getTrackingBundle(FirebaseTrackingProvider.Key.SELECT_ITEM, it.slug)
                )

                // The index comes from indexOf on the same list the adapter shows, so it is
                // zero-based: the third related movie reports 2.
                selectedMovieOrderAnalytics(it.title, movieFragmentViewModel.relatedMovies.indexOf(it))

                // Open related movies details
                activity?.run {
                    // Navigates to this same screen for the chosen movie and carries the
                    // comeFromMovies flag across.
                    val direction = MovieFragmentDirections.actionMovieFragmentSelf(it.id, comeFromMovies)
                    Navigation.findNavController(this, R.id.nav_host_fragment).navigate(direction)
                }
            }
        })
    }

    private fun setupCinemaSelector(){
        // commitAllowingStateLoss lets the transaction go through even after the host state has
        // been saved, at the cost of that change not being restored.
        childFragmentManager.beginTransaction()
                .replace(R.id.movie_details_cinema_selector, cinemaSelectorFragment)
                .commitAllowingStateLoss()
    }

    /**
     * Same pattern as the cinema selector, with its own container, so each child fragment is
     * replaced in place each time the view is created.
     */
    private fun setupDateSelector(){
        childFragmentManager.beginTransaction()
                .replace(R.id.movie_details_date_selector, dateSelectorFragment)
                .commitAllowingStateLoss()
    }

    /**
     * Nested scrolling is off so that the sessions list scrolls together with its enclosing scroll
     * container rather than on its own.
     */
    private fun setupRecyclerView(){
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = false
    }

    /**
     * Reads related movies once, at view creation; the adapter itself is set later in the sessions
     * callback.
     */
    private fun setupRelatedMoviesRecyclerView(){
        val relatedMovies = movieFragmentViewModel.relatedMovies

        // Records "true" or "false" as a user property, depending on whether related movies
        // existed at this point.
        AnalyticsEvent.setUserProperty(context, UserProperty.of(UserProperty.Key.DID_SHOW_RELATED_MOVIES).value(relatedMovies.isNotEmpty().toString()).finalise())

        if(relatedMovies.isNotEmpty()){
            relatedMovieContainer.visibility = View.VISIBLE
            // One span with horizontal orientation lays the related movies out as a single
            // horizontally scrolling row.
            relatedMoviesRecyclerView.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
            relatedMoviesRecyclerView.addItemDecoration(
                    MarginItemDecoration(resources.getDimensionPixelSize(R.dimen.horizontal_recycler_view_margin), 0))
        }
    }

    /**
     * Everything in the header is skipped while the movie is null, leaving the layout defaults in
     * place.
     */
    private fun setupHeaderView(){
        movieFragmentViewModel.movie?.run {
            Image.lazyload(posterUrl, headerPosterImageView, R.drawable.placeholder_poster)
            headerTitleTextView.text = title
            headerLanguageTextView.text = language
            // The runtime is formatted into a localised suffix string, so the unit comes from
            // resources.
            headerRunTimeTextView.text = resources.getString(R.string.movie_runtime_suffix, runtime)

            // The classification icon is shown only when the movie has a classification, and its
            // image is then loaded from that classification's URL.
            if(classification == null){
                classificationImageView.visibility = View.GONE
            }else{
                classificationImageView.visibility = View.VISIBLE
                Image.lazyload(classification.imageUrl, classificationImageView, R.drawable.placeholder_classification)
            }

            // Trailer
            if(trailerUrl != null && trailerUrl.isNotEmpty()){
                // The play icon appears only for a non-null, non-empty trailer URL.
                playIconView.visibility = View.VISIBLE
                playIconView.setOnClickListener {
                    activity?.run {
                        // Open the trailer
                        val args = TrailerFragmentArgs.Builder(movieId).build().toBundle()
                        // The trailer screen receives the movie's id through its generated
                        // arguments bundle.
                        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(R.id.trailerFragment, args)
                    }
                }
            } else {
                playIconView.visibility = View.GONE
            }

            // Genre
            setupMovieDetailsTextView(headerGenreTextView, resources.getString(R.string.movie_genre), genre)

            // Release date
            val simpleDateFormat =  SimpleDateFormat("dd/MM/yyyy")
            // The release date uses a fixed day/month/four-digit-year pattern, independent of
            // locale.
            setupMovieDetailsTextView(
                headerReleaseDateTextView,
                resources.getString(R.string.movie_release_date),
                simpleDateFormat.format(releaseDate)
            )

            // Starring
            setupMovieDetailsTextView(headerStarringTextView, resources.getString(R.string.movie_cast), cast)

            // Subtitles
            val subtitlesText: String =
                subtitles.ifEmpty { resources.getText(R.string.movie_tbc) } as String
            // When subtitles are empty, the localised "to be confirmed" text is used instead.
            setupMovieDetailsTextView(
                headerSubtitlesTextView,
                resources.getString(R.string.movie_subtitles),
                subtitlesText
            )

            // Synopsis
            headerSynopsisTextView.text = synopsis
        }
    }

    /**
     * The collapsible panel has to be measured at its natural height before it can be collapsed,
     * so the animators are built on the first layout pass, not here.
     */
    private fun setupExpandableInfoView(){
        // Create animators
        var expandAnimator: Animator? = null
        // Both stay null until the first layout, and the click handler below reads whatever they
        // hold when it runs.
        var collapseAnimator: Animator? = null
        // The listener removes itself, so the measurement and the collapse to height 0 happen
        // exactly once per view.
        collapsibleInfoView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // This is the natural height after the first layout, the target the panel expands
                // to.
                val height = collapsibleInfoView.height

                // Set the animators to be used to expand/collapse
                expandAnimator = AnimatorUtils.buildExpandAnimator(collapsibleInfoView, 0, height)
                collapseAnimator = AnimatorUtils.buildCollapseAnimator(collapsibleInfoView, height, 0)

                // Make it collapsed by default, and remove the layout listener
                collapsibleInfoView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Setting the height to 0 starts the panel collapsed; the click handler uses this
                // same zero height to tell whether it is collapsed.
                collapsibleInfoView.layoutParams.height = 0
                collapsibleInfoView.requestLayout()
            }
        })

        // create the reveal/fade animators
        val fadeAnimator = AnimatorUtils.buildFadeAnimator(collapsibleInfoView)
        // The fade and reveal animators are built at once because they do not depend on the
        // measured height.
        val revealAnimator = AnimatorUtils.buildRevealAnimator(collapsibleInfoView)

        // create the flip animator
        val flipHeaderAnimator = AnimatorUtils.buildFlipAnimator(dropdownIconView)
        val flipInverseHeaderAnimator = AnimatorUtils.buildInverseFlipAnimator(dropdownIconView)


        // Tapping the bottom row of the header toggles the panel.
        bottomLayout.setOnClickListener {
            // Height 0 means collapsed, so the expand set runs; any other height runs the collapse
            // set.
            if(collapsibleInfoView.layoutParams.height == 0){
                // Run expand animators
                val animatorSet = AnimatorSet()
                animatorSet.interpolator = AccelerateDecelerateInterpolator()
                // Each separate play() call adds an animator with no ordering between them, so
                // reveal, expand and icon flip start together and share one interpolator.
                animatorSet.play(revealAnimator)
                animatorSet.play(expandAnimator)
                animatorSet.play(flipHeaderAnimator)
                animatorSet.start()
            } else {
                // Run collapse animators
                val animatorSet = AnimatorSet()
                animatorSet.interpolator = AccelerateDecelerateInterpolator()
                // Collapse mirrors expand: fade, shrink and the inverse flip run together.
                animatorSet.play(fadeAnimator)
                animatorSet.play(collapseAnimator)
                animatorSet.play(flipInverseHeaderAnimator)
                animatorSet.start()
            }
        }
    }

    /**
     * Joins label and value with one space and bolds only the label span. For the label "Cast" and
     * the value "A, B", the text is "Cast A, B" with characters 0 to 3 in bold.
     */
    private fun setupMovieDetailsTextView(textView: TextView, field: String, infoText: String){
        val contents = "$field $infoText"
        val styledString = SpannableString(contents)
        styledString.setSpan(FontsHelper.BoldTypefaceSpan(), 0, field.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = styledString
    }

    // ANALYTICS

    private fun trackActivity() {
        // JSONObject.put can throw, so JSON building and sending are wrapped, and any exception is
        // logged to the crash manager instead of ending the view setup.
        try {
            val data = JSONObject()
            data.put("screen_title", "Movie View")
            // A null event token means this screen-loaded event goes out under its name alone,
            // without an Adjust token.
            AnalyticsEvent.track(null, context, "VOX_Screen_Loaded", data)
        } catch (error:Exception) {
            CrashManager.sharedCrashManager.logCrash(error)
        }

        // The Tealium view is tracked only when the movie is loaded, and is skipped silently
        // otherwise.
        movieFragmentViewModel.movie?.let {
            val properties = Properties.collection()
                .add(Key.SCREEN, "movie")
                .add(Key.MOVIE_NAME, it.title)
                .add(Key.MOVIE_LANGUAGE, it.language)
                .add(Key.MOVIE_GENRE, it.genre)
                .add(Key.MOVIE_CAST, it.cast)
                .add(Key.APP_SECTION, "movies")
                .add(Key.LANGUAGE, AppSettings.getLanguage())
                .add(Key.REGION, AppSettings.getRegion())
                .finalise()

            TealiumManager.shared.trackView(properties)
        }
    }

    /**
     * Not private, unlike the other tracking methods; the share menu calls it only after
     * confirming the movie is loaded.
     */
    fun reportMovieShare(context: Context) {
        val data = JSONObject()
        movieFragmentViewModel.movie?.let { movie ->
            data.put("movie_title", movie.title)
            data.put("movie_cast", movie.cast)
            data.put("movie_language", movie.language)
            data.put("movie_classification", movie.classification?.toString())
            data.put("movie_genre", movie.genre)

            // The cinema name comes from the stored last selection, looked up with true as in
            // setupViewModel, not from the selector fragment.
            val cinemaName = AppSettings.getLastSelectedCinema(true).name

            val eventProperties = Properties.collection()
                .add(Key.MOVIE_NAME, movie.title)
                .add(Key.MOVIE_LANGUAGE, movie.language)
                .add(Key.MOVIE_GENRE, movie.genre)
                .add(Key.MOVIE_CAST, movie.cast)
                .add(Key.APP_SECTION, "movies")
                .add(Key.CINEMA_NAME, cinemaName)
                .finalise()

            TealiumManager.shared.trackEvent(com.dalnevia.tealium.EventName.MOVIE_SHARED, eventProperties)
        }

        // Sent whether or not a movie exists; without one the payload is an empty JSON object.
        AnalyticsEvent.track(null, context, "VOX_Movie_Shared", data)
    }

    /**
     * Called once from onViewCreated; the rating key is added only when both a classification and
     * its code are present.
     */
    private fun trackMovie(context: Context) {
        try {
            val data = JSONObject()
            movieFragmentViewModel.movie?.let {
                data.put("movie_title", it.title)
                it.classification?.code?.let { code ->
                    data.put("movie_rating", code)
                }
                data.put("movie_language", it.language)
                data.put("movie_genre", it.genre)
                data.put("movie_cast", it.cast)
            }
            // Any exception from building or sending the event is logged to the crash manager, as
            // in trackActivity.
            AnalyticsEvent.track(null, context, "VOX_Movie_Information_Icon_Clicked", data)
        } catch (error:Exception) {
            CrashManager.sharedCrashManager.logCrash(error)
        }
    }

    // OVERRIDES
    override fun display(destinationUrl: String?, screenTitle: String?, jsessionId: JsessionId?) {
        // Both nullable values are force-unwrapped, because the generated web-screen action takes
        // a non-null title and URL.
        val direction = MovieFragmentDirections.actionMovieFragmentToWebFragment(screenTitle!!, destinationUrl!!, jsessionId)

        findNavController().run {
            // Navigation actions are resolved from the current destination, so when another
            // destination is on top the stack is first popped back to this screen, keeping it,
            // before the movie-screen action runs.
            if(currentDestination?.id != R.id.movieFragment) popBackStack(R.id.movieFragment, false)
            navigate(direction)
        }
    }

    /**
     * The pre-login screen is reached with true as its argument, after the same pop-back to this
     * screen as display.
     */
    override fun displayPreLogin() {
        val direction = MovieFragmentDirections.actionMovieFragmentToPreLoginContainerFragment(true)

        findNavController().run {
            if(currentDestination?.id != R.id.movieFragment) popBackStack(R.id.movieFragment, false)
            navigate(direction)
        }
    }

    // CALLBACK LISTENERS
    private fun buildNewCinema(): () -> Unit = {
        context?.run {
            // The picker receives the current movie's id, or null if it has not loaded yet.
            CinemaPickerDialogue(this, true, movieFragmentViewModel.movie?.movieId, object : CinemaPickerCallback {
                override fun onClick(cinema: CinemaSelectorModel) {
                    // reset last selected cinema to all cinemas if the user selects this outside the movies listing flow
                    if (!comeFromMovies && cinema.id == "allCinemas") {
                        AppSettings.setLastSelectedCinema(CinemaSelectorModel.ALL_CINEMAS_OPTION, false)
                    }

                    // All-cinemas maps to the shared constant; any other id is looked up for the
                    // current locale.
                    val selectedCinema = if (cinema.id == "allCinemas") {
                        Cinema.ALL_CINEMAS_OPTION
                    } else {
                        CinemaProvider.fetch(AppSettings.getLocale(), Id.of(cinema.id))
                    }

                    // If the lookup finds no cinema, the view model keeps its current cinema, but
                    // tracking and logging below still run.
                    selectedCinema?.let {  movieFragmentViewModel.configureCinema(it) }

                    // Track event
                    try {
                        val data = JSONObject()

                        // This read happens after the possible reset above, and the previous name
                        // is sent only when a stored cinema exists.
                        AppSettings.getLastSelectedCinema(false)?.let {
                            data.put("previous_cinema_name", it.name)
                        }

                        // Both names go into one JSON payload sent with the CINEMA_SELECTED Adjust
                        // token.
                        data.put("current_cinema_name", cinema.name)
                        AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.CINEMA_SELECTED, context, "VOX_Selected_Cinema_Changed", data)
                    } catch (error: Exception) {
                        CrashManager.sharedCrashManager.logCrash(error)
                    }

                    // The picked cinema's slug is logged to the crash manager whether or not
                    // tracking succeeded.
                    CrashManager.sharedCrashManager.logObject(cinema.slug, CrashEventToken.SELECTED_CINEMA)
                }
            }).show()
        }
    }

    /**
     * Called with the selector's current model; a null model does nothing.
     */
    private fun buildCinemaDetails(): (CinemaSelectorModel?) -> Unit = { cinemaSelectorModel : CinemaSelectorModel? ->
        cinemaSelectorModel?.run {
            // The slug is written to the crash log before navigating, so it is recorded even if
            // navigation fails.
            CrashManager.sharedCrashManager.logMessage(String.format("Cinema selector info selected for cinema: %s", slug))
            val direction = MovieFragmentDirections.movieToCinemaDetail(id)
            findNavController().run {
                if(currentDestination?.id != R.id.movieFragment) popBackStack(R.id.movieFragment, false)
                navigate(direction)
            }
        }
    }

    /**
     * Sends the zero-based position and title of a tapped related movie, with personalised always
     * true.
     */
    private fun selectedMovieOrderAnalytics(title: String, index: Int) {
        val json = JSONObject()
        json.put("movie_order", index)
        json.put("movie_title", title)
        json.put("personalised", true)

        AnalyticsEvent.track(null, context, "vox_ordered_movie_selected", json)
    }
}
