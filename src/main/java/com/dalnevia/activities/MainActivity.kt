/*
 * Hosts the app's single navigation graph behind a bottom bar of five top-level tabs, and routes
 * deep links, toolbar actions and back presses into it. handleAppLink reads the launch intent's
 * data URI and classifies it through AppLink. It then switches the bottom tab, opens a cinema or
 * movie screen directly, or hands the URI to a browser. The resulting appLink stays on the
 * activity so tab fragments can read it and later replace or clear it. An ApplicationState
 * listener ties foreground and background transitions to order expiry and to a bulk-data reload
 * through LoadingActivity.
 */
package com.dalnevia.activities

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalnevia.AppLink
import com.dalnevia.Application
import com.dalnevia.ApplicationState
import com.dalnevia.Language
import com.dalnevia.OrderCallback
import com.dalnevia.R
import com.dalnevia.analytics.braze.BrazeManager
import com.dalnevia.analytics.braze.EventName
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.data.CinemaProvider
import com.dalnevia.data.CollectionProvider
import com.dalnevia.data.MovieProvider
import com.dalnevia.data.OrderProvider
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.fragments.CinemaFragmentArgs
import com.dalnevia.fragments.CountdownFragmentArgs
import com.dalnevia.fragments.MovieFragmentArgs
import com.dalnevia.fragments.ShowtimesFragment
import com.dalnevia.fragments.TrailerFragment
import com.dalnevia.fragments.WebFragment
import com.dalnevia.models.Order
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.notifications.DeferredNotification
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.HardwareBackFragment
import com.dalnevia.utils.Locator
import com.dalnevia.utils.OneTrustManager
import com.dalnevia.utils.OrderExpiryState
import com.dalnevia.updates.ApplicationUpdateListener
import com.dalnevia.updates.ApplicationUpdateManager
import com.dalnevia.utils.VoxLog
import org.json.JSONObject

class MainActivity : BaseActivity() {

	companion object {
		const val NOTIFICATION_OPENED = "notification_opened"
	}

	// --------- Private Vars -----------

	private var offerUrl: String? = null
	/**
	 * Created and registered in onCreate, and the same instance is unregistered in onDestroy.
	 */
	private var updateListener: ApplicationUpdateListener? = null
	/**
	 * Readable by fragments, but changed only by handleAppLink, fragmentOverrideAppLink and
	 * removeAppLink.
	 */
	var appLink: AppLink? = null
		private set


	// --------- Custom Vars ------------

	var didNavigateToAccountFromOffers = false

	// --------- Listener ---------------

	private val listener: ApplicationState.Listener = object : ApplicationState.Listener {

		// Order expiry is handled before the refresh check, so an expired order page is popped
		// even when the activity is about to be replaced.
		override fun onBecameForeground() {

			// Raised on each return to the foreground, so a message check is requested after every
			// resume of the app.
			AppSettings.setShouldCheckForNewMessages(true)

			// if order is expired, pop order, payment and pre-order back to previous page
			if (OrderExpiryState.getInstance().hasExpired()) {

				// The clear runs whether or not a page was popped, so one expiry is acted on only
				// once.
				handleOrderExpiry { OrderExpiryState.getInstance().clear() }
			}

			// relaunch splash screen to load the latest bulk data
			if (System.currentTimeMillis() - AppSettings.getLastBulkUpdateTime() > DataManager.APP_UPDATE_INTERVAL) {
				// The comparison is strict: with last update at T, a return at T plus exactly the
				// interval keeps this activity, and one millisecond later reloads.
				val intent = Intent(this@MainActivity, LoadingActivity::class.java)
				startActivity(intent)
				// Finishing drops this activity and its back stack, leaving LoadingActivity in
				// front.
				finish()
			}
		}

		// The expiry timer starts only when backgrounding on a WebFragment order page that is not
		// the receipt, and onBecameForeground later asks whether it ran out.
		override fun onBecameBackground() {

			// if the current fragment is a ieat order page (not receipt page)
			if (currentlyDisplayedFragment is WebFragment) {
				if ((currentlyDisplayedFragment as WebFragment?)?.isOrderPage() == true && (currentlyDisplayedFragment as WebFragment?)?.isReceiptPage() == false)
					OrderExpiryState.getInstance().start()
			}
		}
	}

	// --------- Life Cycle ---------

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		// Goes through the override below, so the window background is painted white; the views
		// looked up next exist only after this call.
		setContentView(R.layout.activity_main)

		// Override locale - is this still needed?
		Language.updateContext(resources)

		// Must run before handleAppLink, because link handling switches tabs through the bottom
		// nav that this wires to the nav controller.
		setupBottomNavigation()

		handleAppLink()

		OneTrustManager.shared().setupBanner(this)

		// init must precede get; the listener added here is removed again in onDestroy.
		ApplicationState.init(application)
		ApplicationState.get(this).addListener(listener)

		// check for any permissions that we require like location
		Locator.instance().checkForPermissions(this)

		// in-app updates: a downloaded update is offered in the snackbar placeholder
		updateListener = ApplicationUpdateListener(findViewById(R.id.snackbar_placeholder))
		// Registering before the check means a result coming from checkForUpdates can reach the
		// snackbar listener.
		ApplicationUpdateManager.getInstance().registerListener(updateListener)
		ApplicationUpdateManager.getInstance().checkForUpdates(this)

		// if the current fragment is web fragment and the user can go back within web wiew, then go back in webview; otherwise pop the nav host's back stack
		onBackPressedDispatcher.addCallback(this) {

			val webFragment = currentlyDisplayedFragment as? WebFragment
			// A WebFragment always gets the press, even when the nav host stack is empty.
			if (webFragment != null) webFragment.handleBack() else if (stackCount > 0) findNavController(R.id.nav_host_fragment).popBackStack()

			// Runs after either branch, so an empty nav host stack closes the activity rather than
			// leaving the press unhandled.
			if (stackCount == 0) finish()
		}

		OrderProvider.fetchUpcoming(object : OrderCallback {

			override fun onSuccess(order: Order) {
				// A successful fetch only adds a badge to the ieat tab; the returned order itself
				// is not used here.
				findViewById<BottomNavigationView>(R.id.nav_view).getOrCreateBadge(R.id.bottom_navigation_menu_ieat_fragment)
			}

			override fun onFailure() {
				VoxLog.log("No upcoming prepare now orders available")
			}
		})
	}

	override fun onDestroy() {
		ApplicationState.get(this).removeListener(listener)
		ApplicationUpdateManager.getInstance().unregisterListener(updateListener)
		super.onDestroy()
	}

	override fun onStart() {

		super.onStart()

		// The event is logged only while notifications are disabled, and only for English or
		// Arabic; any other language logs nothing.
		if (applicationContext != null  && !NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()) {

			// If push is not enabled
			// Push Primer event, English / Arabic
			if (AppSettings.getLanguage().equals("en", ignoreCase = true)) {

				BrazeManager.shared().logEvent(applicationContext, EventName.PUSH_PRIMER_ENGLISH)

			} else if (AppSettings.getLanguage().equals("ar", ignoreCase = true)) {

				BrazeManager.shared().logEvent(applicationContext, EventName.PUSH_PRIMER_ARABIC)
			}
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// check if the response was for location request and handle accordingly
		Locator.instance().handlePermissionsResult(requestCode, permissions, grantResults)
	}

	/**
	 * Overridden so that any layout set on this activity gets a white window background.
	 */
	override fun setContentView(layoutResID: Int) {

		super.setContentView(layoutResID)

		window.decorView.setBackgroundColor(Color.WHITE)
	}

	private fun setupBottomNavigation() {

		val bottomNav = findViewById<BottomNavigationView>(R.id.nav_view)

		// Configure navigation
		val navController = findNavController(R.id.nav_host_fragment)

		// These five tab roots count as top-level, so none of them shows an Up arrow; there is no
		// drawer, and the fallback listener returns false when navigateUp cannot move.
		val appBarConfiguration = AppBarConfiguration.Builder(
			R.id.bottom_navigation_menu_showtimes_fragment,
			R.id.bottom_navigation_menu_movies_fragment,
			R.id.bottom_navigation_menu_offers_fragment,
			R.id.bottom_navigation_menu_ieat_fragment,
			R.id.bottom_navigation_menu_account_fragment
		).setOpenableLayout(null)
			.setFallbackOnNavigateUpListener { false }
			.build()
		// An empty reselect listener makes tapping the already-selected tab do nothing; without
		// one, the view would pass the reselection to the item-selected listener that
		// setupWithNavController installs.
		bottomNav.setOnItemReselectedListener { }

		setupActionBarWithNavController(navController, appBarConfiguration)
		bottomNav.setupWithNavController(navController)
	}

	override fun onResume() {

		super.onResume()

		// Register Braze in-app messages for this activity
		BrazeInAppMessageManager.getInstance().registerInAppMessageManager(this);
	}

	// --------- Public Methods ------------

	fun handleAppLink() {

		// When the launch was not from a deferred notification this is null, and the tracked
		// property becomes the text "null"; the event is tracked on every call.
		val subtype = intent.extras?.get("subType") as? DeferredNotification.SubType

		try {
			val properties = JSONObject()
			properties.put("local_notification_type", subtype.toString())
			AnalyticsEvent.track(null, Application.getContext(), "local_notification_opened", properties)
		} catch (e: Exception) {
			CrashManager.sharedCrashManager.logCrash(e)
		}

		// Without a data URI only the analytics event above is sent and no navigation happens.
		val uri = intent.data ?: return

		// Clearing the data makes a later call on the same intent return early instead of handling
		// the link again.
		intent.data = null

		val link = AppLink.determineFrom(uri)
		// Stored before dispatch, so types whose branch does not reassign it, such as CINEMA or
		// WHATS_ON, still leave it set for fragments.
		appLink = link

		val bottomNav = findViewById<BottomNavigationView>(R.id.nav_view)

		when (appLink?.type) {

			AppLink.Type.ACCOUNT -> {

				appLink = link
				bottomNav.selectedItemId = R.id.bottom_navigation_menu_account_fragment
			}

			AppLink.Type.CINEMA -> {

				// A slug that matches no cinema for the current locale falls back to opening the
				// URI in a browser.
				val cinema = CinemaProvider.fetch(AppSettings.getLocale(), link.slug)
				if (cinema != null) {

					val args = CinemaFragmentArgs.Builder(cinema.cinemaId).build()
					Navigation.findNavController(this, R.id.nav_host_fragment)
						.navigate(R.id.cinemaFragment, args.toBundle())
				} else {
					handleExternalLink(uri)
				}
			}

			AppLink.Type.COMING_SOON -> {

				appLink = link
				bottomNav.selectedItemId = R.id.bottom_navigation_menu_movies_fragment
			}

			AppLink.Type.IEAT_LANDING -> bottomNav.selectedItemId = R.id.bottom_navigation_menu_ieat_fragment

			AppLink.Type.IEAT_ORDER_CREATE -> {

				appLink = link
				bottomNav.selectedItemId = R.id.bottom_navigation_menu_ieat_fragment
			}

			AppLink.Type.MOVIE -> {

				// grab movie by slug
				val movie = MovieProvider.fetchWithSlug(AppSettings.getLocale(), link.slug)

				// if movie != null, open movie fragment
				if (movie != null) {

					val args = MovieFragmentArgs.Builder(movie.movieId, false).build()
					Navigation.findNavController(this, R.id.nav_host_fragment)
						.navigate(R.id.movieFragment, args.toBundle())

				} else {

					// if movie == null, check collection provider for slug
					if (CollectionProvider.instance().hasCollection(link.slug)) {

						appLink = link
						bottomNav.selectedItemId = R.id.bottom_navigation_menu_movies_fragment
					} else {

						handleExternalLink(uri)
					}
				}
			}

			AppLink.Type.WHATS_ON -> bottomNav.selectedItemId = R.id.bottom_navigation_menu_showtimes_fragment

			AppLink.Type.EXPERIENCE -> {

				// create the bundle
				val bundle = Bundle()
				// The link's URL is passed as the "url" argument to generalFragment, the same
				// destination as the settings button.
				bundle.putString("url", link.url.toString())

				// navigate to the fragment with the bundle
				navigateToSettings(bundle)
			}

			AppLink.Type.SHOWTIMES -> {
				// The tab switch happens first, so configureCinema below reaches the fragment only
				// if the switch has already made ShowtimesFragment current.
				bottomNav.selectedItemId = R.id.bottom_navigation_menu_showtimes_fragment
				val cinemaSlug = uri.getQueryParameter("c")

				// Ensure the cinema param is not null and is valid
				if (cinemaSlug != null) {

					val cinema = CinemaProvider.fetch(AppSettings.getLocale(), cinemaSlug)

					if (cinema != null) {

						val model = CinemaSelectorModel(cinema)
						(currentlyDisplayedFragment as? ShowtimesFragment)?.configureCinema(model)
						// Saving the cinema means the choice survives even when no
						// ShowtimesFragment was current to configure; a link such as ?c=someslug
						// with an unknown slug changes nothing.
						AppSettings.setLastSelectedCinema(model, false)
					}
				}
			}

			else -> handleExternalLink(uri)
		}
	}

	fun fragmentOverrideAppLink(type: AppLink.Type) {
		// Replaces any pending link with one carrying only a type, and no slug or URL.
		appLink = AppLink(type)
	}

	/**
	 * Opens the URI in a browser app selector; any exception, such as having no browser installed,
	 * is swallowed, so the link is then silently dropped.
	 */
	private fun handleExternalLink(link: Uri) {

		try {
			val intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
			intent.data = link
			startActivity(intent)
		} catch (ignore: Exception) {
		}
	}

	fun removeAppLink() {
		appLink = null
	}

	// ---------- Toolbar Menu ----------

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_action_bar, menu)
		return super.onCreateOptionsMenu(menu)
	}

	/**
	 * Each button id is checked independently and still falls through to super, except Up on a
	 * WebFragment, which returns false so the item can reach fragment menu handling.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		val id = item.itemId

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_bar_settings_button) {
			navigateToSettings(null)
		}

		if (id == R.id.action_bar_search_button) {
			navigateToSearch(null)
		}

		if (id == R.id.action_bar_countdown_button) {
			navigateToCountdown()
		}

		if (id == android.R.id.home) {

			// handle back button in web fragment
			if (currentlyDisplayedFragment is WebFragment)
				return false
		}

		return super.onOptionsItemSelected(item)
	}

	private fun navigateToSettings(args: Bundle?) {

		// The same four slide animations are repeated in navigateToSearch and navigateToCountdown,
		// so a change in transition style must be made in all three.
		val navOptions = NavOptions.Builder()
		navOptions.setEnterAnim(R.anim.slide_in_right)
		navOptions.setExitAnim(R.anim.slide_out_left)
		navOptions.setPopEnterAnim(R.anim.slide_in_left)
		navOptions.setPopExitAnim(R.anim.slide_out_right)

		findNavController(R.id.nav_host_fragment).navigate(R.id.generalFragment, args, navOptions.build())
	}

	private fun navigateToSearch(args: Bundle?) {

		val navOptions = NavOptions.Builder()
		navOptions.setEnterAnim(R.anim.slide_in_right)
		navOptions.setExitAnim(R.anim.slide_out_left)
		navOptions.setPopEnterAnim(R.anim.slide_in_left)
		navOptions.setPopExitAnim(R.anim.slide_out_right)

		findNavController(R.id.nav_host_fragment).navigate(R.id.searchFragment, args, navOptions.build())
	}

	private fun navigateToCountdown() {

		// The countdown is opened for the most recently saved cinema, which the SHOWTIMES link
		// branch can update.
		val cinemaId = AppSettings.getLastSelectedCinema(false).id
		val args = CountdownFragmentArgs.Builder(cinemaId).build()

		val navOptions = NavOptions.Builder()
		navOptions.setEnterAnim(R.anim.slide_in_right)
		navOptions.setExitAnim(R.anim.slide_out_left)
		navOptions.setPopEnterAnim(R.anim.slide_in_left)
		navOptions.setPopExitAnim(R.anim.slide_out_right)

		findNavController(R.id.nav_host_fragment).navigate(R.id.countdownFragment, args.toBundle(), navOptions.build())
	}

	fun navigateToAccount() {

		val bottomNav = findViewById<BottomNavigationView>(R.id.nav_view)

		// extract if sent from offers with link
		val bundleFromOffers = intent.extras
		// The offers flag and URL come from the activity's launch intent; the intent is replaced
		// by an empty one afterwards so they are read only once.
		if (bundleFromOffers != null) {
			// getBoolean yields false when the key is absent; this class only ever sets the flag
			// to true and never resets it.
			val didComeFromOffers = bundleFromOffers.getBoolean("didComeFromOffers")
			if (didComeFromOffers) {
				didNavigateToAccountFromOffers = true
			}
		}

		// extract if sent from offers with link
		val bundleFromOffersWithLink = intent.extras
		if (bundleFromOffersWithLink != null) {

			val url = bundleFromOffersWithLink.getString("offerUrl")

			// A missing URL keeps any offer URL captured earlier, until removeOfferUrl clears it.
			if (url != null) {
				offerUrl = url
			}
		}

		// Clear the intent
		intent = Intent()
		bottomNav.selectedItemId = R.id.bottom_navigation_menu_account_fragment
	}

	fun navigateToOffers() {
		val bottomNav = findViewById<BottomNavigationView>(R.id.nav_view)
		bottomNav.selectedItemId = R.id.bottom_navigation_menu_offers_fragment
	}

	override fun onSupportNavigateUp(): Boolean {
		// Falls back to the default Up handling only when the nav controller has nothing to go up
		// to.
		return findNavController(R.id.nav_host_fragment).navigateUp() || super.onSupportNavigateUp()
	}

	fun setActionBarTitle(title: String) {

		val actionBar = supportActionBar

		// Uppercased with the app's own locale, so "showtimes" shows as "SHOWTIMES" under that
		// locale's casing rules.
		actionBar?.title = title.uppercase(AppSettings.getLocale())
	}

	/**
	 * A HardwareBackFragment consumes the back key here, and every other key or fragment goes to
	 * the default handling, which leads to the back dispatcher callback.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

		// hardware back
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Controller on screen specific hardware back handling
			val fragment = currentlyDisplayedFragment as? HardwareBackFragment

			if (fragment != null) {
				fragment.handleBack()
				return true
			}
		}

		return super.onKeyDown(keyCode, event)
	}

	fun displayBottomNav() {
		findViewById<BottomNavigationView>(R.id.nav_view).visibility = View.VISIBLE
	}

	fun hideBottomNav() {

		val bottomNavigationView = findViewById<BottomNavigationView>(R.id.nav_view)

		// Uses a safe call, unlike displayBottomNav, so a missing view is ignored.
		bottomNavigationView?.visibility = View.GONE
	}

	// --------- Private Methods -----------

	private val stackCount: Int
		// number of entries on the nav host's back stack
		get() {
			// Counts entries in the nav host's child fragment manager; the !! makes this throw if
			// no NavHostFragment holds the container id.
			val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
			return navHost!!.childFragmentManager.backStackEntryCount
		}

	/**
	 * Pops one entry only for a non-receipt WebFragment, and calls completion in every case.
	 */
	private fun handleOrderExpiry(completion: (() -> Unit)? = null) {

		if (currentlyDisplayedFragment is WebFragment) {

			if ((currentlyDisplayedFragment as WebFragment?)?.isReceiptPage() == false) {

				findNavController(R.id.nav_host_fragment).popBackStack()
			}
		}

		completion?.invoke()
	}

	override fun onPause() {

		super.onPause()

		if (currentlyDisplayedFragment is TrailerFragment) {
			// A trailer on screen keeps playing in picture-in-picture when the activity pauses.
			enterPictureInPictureMode(PictureInPictureParams.Builder().build())
		}
	}

	fun enableFullscreen() {
		// Fullscreen forces landscape, lets the window draw past its bounds, and hides both the
		// bottom nav and the action bar.
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
		window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
		hideBottomNav()
		val actionBar = supportActionBar
		actionBar?.hide()
	}

	fun disableFullscreen() {
		// Always returns to portrait, not to whatever orientation was in use before
		// enableFullscreen.
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
		displayBottomNav()
		val actionBar = supportActionBar
		actionBar?.show()
	}


	/**
	 * Read-and-clear pair with removeOfferUrl for the URL captured in navigateToAccount; it stays
	 * null when no offer URL was sent.
	 */
	fun getOfferUrl(): String? {
		return offerUrl
	}


	fun removeOfferUrl() {
		offerUrl = null
	}
}
