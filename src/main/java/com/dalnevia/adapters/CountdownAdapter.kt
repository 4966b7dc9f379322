/*
 * Lists upcoming sessions in a RecyclerView. Each row shows the movie title, language,
 * classification, an experience logo or name, and a coloured badge with the time left until
 * showtime. Tapping a row sends the session's booking URL, the booking title string and
 * PresentationType.BOOKING to the listener. A null data set gives zero rows. The countdown text
 * and colour are worked out from the device clock only at bind time, so a visible row does not
 * tick down until it is bound again.
 */
package com.dalnevia.adapters

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.Application
import com.dalnevia.R
import com.dalnevia.auth0.PresentationType
import com.dalnevia.models.CountdownModel
import com.dalnevia.models.ImageVariant
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.Image

/**
 * The constructor arguments are copied into the nullable fields below in init, and both may stay
 * null.
 */
class CountdownAdapter(dataSet: List<CountdownModel>?, listener: CountdownAdapterListener?) : RecyclerView.Adapter<CountdownAdapter.ViewHolder>() {

    private var listener: CountdownAdapterListener? = null
    private var sessions: List<CountdownModel>? = null

    init {
        sessions = dataSet
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // A null session list counts as empty.
        return if (sessions != null) sessions!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_countdown_movie, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
	    val context = holder.itemView.context
        val countdownItem = if (sessions != null) sessions!![position] else null

        if (countdownItem != null) {
            holder.configure(countdownItem, position)
            // The click handler is replaced on every bind, so a recycled holder always books the
            // session it currently shows. The title comes from the holder view's context, read
            // when the row is bound.
            holder.background.setOnClickListener {
                listener?.sessionSelected(
                    countdownItem.session.bookingUrl,
	                context.getString(R.string.booking_navbar_title),
                    PresentationType.BOOKING
                )
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        companion object {
            /**
             * These limits are in minutes and compared with a strict less-than. At exactly 5
             * minutes the badge is orange, and at exactly 20 it is green.
             */
            private const val orangeCountdownMinuteLimit = 20
            private const val redCountdownMinuteLimit = 5
        }
	
	    private val experienceImageView: ImageView = view.findViewById(R.id.row_countdown_experience_icon)
        private val experienceTextView: TextView = view.findViewById(R.id.row_countdown_experience_text)
        private val classificationImageView: ImageView = view.findViewById(R.id.row_countdown_movie_classification_icon)
        private val movieNameTextView: TextView = view.findViewById(R.id.row_countdown_movie_title)
        private val movieLanguageTextView: TextView = view.findViewById(R.id.row_countdown_movie_language)
        private val timeLeftTextView: TextView = view.findViewById(R.id.row_countdown_time_label)
        /**
         * Left public so onBindViewHolder can attach the booking click handler to it.
         */
        var background: LinearLayout = view.findViewById(R.id.countdown_row)

        init {
            // The black tint is set once per holder and stays through every later rebind.
            classificationImageView.setColorFilter(ContextCompat.getColor(Application.getContext(), R.color.voxBlack))
        }

        fun configure(countdownItem: CountdownModel, position: Int) {
            val session = countdownItem.session
            val experience = countdownItem.experience
            val movie = countdownItem.movie

            movieNameTextView.text = movie.title
            movieLanguageTextView.text = movie.language

            // Uses the STANDARD theme logo when there is one, and otherwise the experience name as
            // text. Both visibilities are set on every bind because holders are reused. INVISIBLE
            // keeps the hidden view's layout space.
            val url = if (experience.getVariant(ImageVariant.Theme.STANDARD).isPresent) experience.getVariant(ImageVariant.Theme.STANDARD).get().url else null
            if (url != null) {
                Image.lazyload(url, experienceImageView)
                experienceTextView.visibility = View.INVISIBLE
                experienceImageView.visibility = View.VISIBLE
            } else {
                experienceTextView.text = experience.name
                experienceTextView.visibility = View.VISIBLE
                experienceImageView.visibility = View.INVISIBLE
            }

            val now = System.currentTimeMillis()
            val showtime = session.showtime
            // Negative once the showtime has passed.
            var millisLeft = showtime.time - now
            val resources = itemView.context.resources
            // Both conversions drop the fraction: 125 min 50 s left gives minutesLeft 125 and
            // hoursLeft 2.
            val minutesLeft = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(millisLeft)
            val hoursLeft = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(millisLeft)

            var timeString: String
            // With 125 minutes the text is 2, the hour string, 5 (125 % 60), then the mins string.
            // Exactly 60 minutes is not over 60, so it shows as 60 mins. Zero or negative minutes,
            // which includes under one minute left, shows the "now" string.
            timeString = if (minutesLeft > 60) {
                String.format(
                    AppSettings.getLocale(),
                    "%d %s %d %s",
                    hoursLeft,
                    resources.getString(R.string.countdown_hour),
                    minutesLeft % 60,
                    resources.getString(R.string.countdown_mins)
                )
            } else if (minutesLeft > 0) {
                String.format(
                    AppSettings.getLocale(),
                    "%d %s",
                    minutesLeft,
                    resources.getString(R.string.countdown_mins)
                )
            } else {
                resources.getString(R.string.countdown_now)
            }

            timeLeftTextView.text = timeString

            val gradientDrawable = GradientDrawable()
            gradientDrawable.cornerRadius = 10f

            // Past showtimes have negative minutes and so also get red.
            if (minutesLeft < redCountdownMinuteLimit) {
                gradientDrawable.setColor(resources.getColor(R.color.countdownRed, null))
            } else if (minutesLeft < orangeCountdownMinuteLimit) {
                gradientDrawable.setColor(resources.getColor(R.color.countdownOrange, null))
            } else {
                gradientDrawable.setColor(resources.getColor(R.color.countdownGreen, null))
            }

            timeLeftTextView.background = gradientDrawable

            // Rows are striped by adapter position: odd rows white, even rows light grey.
            if (position % 2 == 1) {
                itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            } else {
                itemView.setBackgroundColor(Color.parseColor("#F4F4F4"))
            }

	        Image.lazyload(countdownItem.movie.classification.imageUrl, classificationImageView, R.drawable.placeholder_classification)
        }
    }

}
