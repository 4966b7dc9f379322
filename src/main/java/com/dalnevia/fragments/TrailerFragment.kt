package com.dalnevia.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.data.Id
import com.dalnevia.data.MovieProvider
import com.dalnevia.models.movie.Movie
import com.dalnevia.models.movie.MovieTrailerModel
import com.dalnevia.tealium.EventName
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.DialogUtils
import org.json.JSONObject

/**
 * Plays a movie's trailer in a web view: a YouTube trailer through its embedded player, any other
 * url as it is. The player's full screen button turns on the activity's full screen (landscape,
 * no bars) until the player leaves it or back is pressed; MainActivity keeps the trailer playing
 * in picture-in-picture when the app is left while it is shown.
 */
class TrailerFragment : Fragment(R.layout.fragment_trailer) {

    private val args: TrailerFragmentArgs by navArgs()

    private lateinit var playerLayout: FrameLayout
    private lateinit var webView: WebView

    /**
     * The player's full screen view and the callback that tells the player it was closed; both
     * are null while not in full screen.
     */
    private var fullscreenView: View? = null
    private var fullscreenCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Enabled only in full screen, where back leaves full screen instead of the screen.
     */
    private val fullscreenBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            exitFullscreen()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playerLayout = view.findViewById(R.id.media_player_layout)
        webView = view.findViewById(R.id.web_video_player)
        // Tied to viewLifecycleOwner so it goes with the view. As the latest callback it runs
        // before earlier ones, but only while enabled. It is added before the failure return, so
        // it exists either way.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, fullscreenBackCallback)

        val movie = MovieProvider.fetch(AppSettings.getLocale(), Id.of(args.movieId))
        val trailerUrl = movie?.trailerUrl
        // On failure nothing is loaded, yet the web view still gets onResume, onPause and destroy
        // from the lifecycle.
        if (movie == null || trailerUrl.isNullOrEmpty()) {
            showFailure()
            return
        }

        setupWebView()
        webView.loadUrl(playerUrl(MovieTrailerModel(args.movieId, trailerUrl)))
        trackTrailerPlayed(movie)
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.hideBottomNav()
        // Paired with onPause in onStop, so playback resumes when the screen is visible again.
        webView.onResume()
    }

    /**
     * The player is paused on stop rather than on pause: MainActivity enters picture-in-picture
     * after its own pause, and the trailer keeps playing there until the window is closed.
     */
    override fun onStop() {
        super.onStop()
        webView.onPause()
    }

    override fun onDestroyView() {
        // Runs before destroy so the player is told full screen ended and the activity leaves it;
        // it does nothing when not in full screen.
        exitFullscreen()
        webView.stopLoading()
        // The web view must not be used after destroy.
        webView.destroy()
        super.onDestroyView()
    }

    /**
     * The picture-in-picture window shows only the player, so the action bar is hidden while in
     * it.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar
        if (isInPictureInPictureMode) {
            actionBar?.hide()
        } else if (fullscreenView == null) {
            actionBar?.show()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // The embedded player needs JavaScript.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The trailer starts on its own, without a tap on the player.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        // A plain WebViewClient keeps page loads in this web view instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                enterFullscreen(view, callback)
            }

            override fun onHideCustomView() {
                exitFullscreen()
            }
        }
    }

    /**
     * The embedded player url for a YouTube trailer, or the trailer url itself for any other.
     */
    private fun playerUrl(trailer: MovieTrailerModel): String {
        val youtubeId = trailer.getTrailerId()
        return if (youtubeId.isNullOrEmpty()) {
            trailer.trailerUrl
        } else {
            "https://www.youtube.com/embed/$youtubeId?autoplay=1&playsinline=1&rel=0"
        }
    }

    private fun enterFullscreen(view: View, callback: WebChromeClient.CustomViewCallback) {
        // Only one full screen view at a time; a second request is turned down at once.
        if (fullscreenView != null) {
            callback.onCustomViewHidden()
            return
        }
        fullscreenView = view
        fullscreenCallback = callback
        // The full screen view fills the player layout; the web view is hidden, not removed, so
        // playback state stays.
        playerLayout.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.visibility = View.GONE
        fullscreenBackCallback.isEnabled = true
        (activity as? MainActivity)?.enableFullscreen()
    }

    private fun exitFullscreen() {
        val view = fullscreenView ?: return
        // Cleared first, so the player's own onHideCustomView after the callback does nothing.
        fullscreenView = null
        playerLayout.removeView(view)
        webView.visibility = View.VISIBLE
        fullscreenBackCallback.isEnabled = false
        // Told after the view is removed and the field cleared, so its own onHideCustomView
        // returns at once.
        fullscreenCallback?.onCustomViewHidden()
        fullscreenCallback = null
        (activity as? MainActivity)?.disableFullscreen()
        // disableFullscreen shows the bottom navigation, which this screen keeps hidden.
        (activity as? MainActivity)?.hideBottomNav()
    }

    /**
     * A movie that is not in the data or has no trailer shows an alert; its button goes back.
     */
    private fun showFailure() {
        val context = context ?: return
        DialogUtils.showAlert(
            context, false, null,
            getString(R.string.trailer_failure_message),
            getString(R.string.alert_ok), null,
            { dialog, _ ->
                dialog.dismiss()
                // The alert can be answered after the fragment is gone, when it has no nav
                // controller.
                if (isAdded) findNavController().popBackStack()
            }, null
        )
    }

    private fun trackTrailerPlayed(movie: Movie) {
        try {
            val data = JSONObject()
            data.put(AnalyticsEvent.EventBundleKey.movieTitle, movie.title)
            data.put(AnalyticsEvent.EventBundleKey.movieTrailerUrl, movie.trailerUrl)
            AnalyticsEvent.track(
                AnalyticsEvent.AdjustEventToken.TRAILER_PLAYED,
                context,
                AnalyticsEvent.EventKey.trailerPlayed,
                data
            )
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }

        TealiumManager.shared.trackEvent(EventName.TRAILER_PLAYED, Properties.collection()
            .add(Key.MOVIE_NAME, movie.title)
            .add(Key.MOVIE_LANGUAGE, movie.language)
            .add(Key.MOVIE_GENRE, movie.genre)
            .add(Key.MOVIE_CAST, movie.cast)
            .add(Key.APP_SECTION, "movies")
            .add(Key.LANGUAGE, AppSettings.getLanguage())
            .add(Key.REGION, AppSettings.getRegion())
            .finalise())
    }
}
