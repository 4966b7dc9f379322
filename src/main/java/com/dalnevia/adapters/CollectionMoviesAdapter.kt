/*
 * Shows a list of MovieCard rows in a RecyclerView and passes row taps to the given listener. Each
 * bind fills the poster, title, language, runtime and classification, and sends a MOVIE_SLIDE
 * event through TealiumManager when TealiumMovieInflater finds data for the movie's id. Each time
 * a row is attached to the window, a view-item-list tracking event keyed by the row's slug is
 * queued. The attach hook reads the slug that configure stored in the holder, so it depends on the
 * row having been bound first.
 */
package com.dalnevia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.Application
import com.dalnevia.R
import com.dalnevia.data.FirebaseTrackingProvider
import com.dalnevia.models.firebaseTracking.FirebaseTracking
import com.dalnevia.models.movie.MovieCard
import com.dalnevia.tealium.EventName
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.tealium.TealiumMovieInflater
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.EventQueueManager
import com.dalnevia.utils.Image

class CollectionMoviesAdapter(private val movieCards: List<MovieCard>, private val clickListener: OnRelatedMovieClickListener) :
        RecyclerView.Adapter<CollectionMoviesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_collection_movie, parent, false)
        return ViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Nothing is queued when the provider has no VIEW_ITEM_LIST event. This runs on every
        // attach, so a row scrolled back into view queues again.
        val event = FirebaseTrackingProvider.shared().getEventforName(FirebaseTrackingProvider.Key.VIEW_ITEM_LIST.value)
        if (event != null) {
            // Items are looked up by slug, and a holder that was never configured passes "".
            val items = FirebaseTrackingProvider.shared().getItemsforIdentifier(holder.getMovieSlug())
            EventQueueManager.instance().addEventToViewItemListQueue(FirebaseTracking(event, items))
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val movie = movieCards[position]
        holder.configure(movie)
	    // The lookup is by movie id on every bind, so rebinding a recycled row sends MOVIE_SLIDE
	    // again. A null result sends nothing.
	    val tealiumMovie = TealiumMovieInflater().inflate(movie.id)
	    tealiumMovie?.also {
		    TealiumManager.shared.trackEvent(EventName.MOVIE_SLIDE, Properties.collection()
				    .add(Key.MOVIE_NAME, tealiumMovie.title)
				    .add(Key.MOVIE_LANGUAGE, tealiumMovie.language)
				    .add(Key.LANGUAGE, AppSettings.getLanguage())
				    .add(Key.REGION, AppSettings.getRegion())
				    .add(Key.MOVIE_GENRE, tealiumMovie.genre)
				    .add(Key.APP_SECTION, "movies")
				    .add(Key.MOVIE_CAST, tealiumMovie.cast)
				    .finalise()
			    )
	    }
    }

    override fun getItemCount(): Int {
        return movieCards.size
    }

    /**
     * It is an inner class so onClick can reach the adapter's clickListener.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Kotlin runs init blocks and property initializers in declaration order, so this runs
         * before the view lookups below. That is harmless because onClick reads movie only when
         * the row is tapped.
         */
        init {
            view.setOnClickListener(this)
        }

        private val poster: ImageView = view.findViewById(R.id.poster_image_view)
        private val nameLabel: TextView = view.findViewById(R.id.related_movies_carousel_movie_title)
        private val languageLabel: TextView = view.findViewById(R.id.collection_language)
        private val runtimeLabel: TextView = view.findViewById(R.id.collection_runtime)
        private val classification: ImageView = view.findViewById(R.id.collection_movie_classification)
        /**
         * Stays null until configure runs. Both the slug getter and onClick guard against that.
         */
        private var movie: MovieCard? = null

        fun configure(movie: MovieCard) {
            this.movie = movie

            Image.lazyload(movie.posterImage, poster, R.drawable.placeholder_poster)
            this.nameLabel.text = movie.title
            this.languageLabel.text = movie.language
            // The runtime number is inserted into the movie_runtime_suffix string through the
            // application context, not the row's own context.
            this.runtimeLabel.text = Application.getContext().getString(R.string.movie_runtime_suffix, movie.runtime)

            Image.lazyload(movie.classificationImage, classification, R.drawable.placeholder_classification)
        }

        fun getMovieSlug(): String {
            // Returns "" before configure, which the attach-time tracking lookup then receives.
            return movie?.slug ?: ""
        }

        override fun onClick(v: View) {
            // Taps on a row that has no movie yet are ignored.
            movie?.let { nonNullMovie ->
                clickListener.onClick(nonNullMovie)
            }
        }
    }
}
