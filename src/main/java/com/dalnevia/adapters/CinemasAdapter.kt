/*
 * Builds the onboarding cinema list. It uses two view types, and an optional header shifts every
 * cinema row down one position. The adapter keeps the single selected cinema in selectedCinema,
 * which the cinema rows read when bound and change when tapped. A tap on a different cinema
 * redraws the row that was selected before, marks the tapped row selected and calls cinemaClicked.
 */
package com.dalnevia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.models.RegionSelectionModel
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.utils.Image

/**
 * Onboarding cinema list: a header row with the chosen region's flag and name (only when a region
 * is given), then one row per cinema. Tapping a cinema marks its row selected and reports it once.
 */
class CinemasAdapter(
    private val region: RegionSelectionModel?,
    private val cinemas: List<CinemaSelectorModel>,
    private val cinemaClicked: (CinemaSelectorModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View types returned by getItemViewType; onCreateViewHolder picks the layout from them.
         */
        private const val HEADER = 0
        private const val CINEMA = 1
    }

    /**
     * Holds no cinema until the first tap. Rows compare against it by identity (===), not equals.
     */
    private var selectedCinema: CinemaSelectorModel? = null

    /**
     * Offset between adapter positions and cinema list indices: with a region, cinema index 2 is
     * adapter position 3; without one, it is position 2.
     */
    private val headerCount: Int
        get() = if (region != null) 1 else 0

    override fun getItemViewType(position: Int): Int {
        return if (position < headerCount) HEADER else CINEMA
    }

    override fun getItemCount(): Int {
        return headerCount + cinemas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.row_cinema_header_selector, parent, false))
        } else {
            CinemaViewHolder(inflater.inflate(R.layout.row_cinema_selector, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A HeaderViewHolder is only created when region is non-null, because headerCount is
        // otherwise 0, so the let only guards the nullable type.
        when (holder) {
            is HeaderViewHolder -> region?.let { holder.configure(it) }
            is CinemaViewHolder -> holder.configure(cinemas[position - headerCount])
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val regionIcon: ImageView = view.findViewById(R.id.region_selector_icon)
        private val regionName: TextView = view.findViewById(R.id.row_region_textview)

        fun configure(region: RegionSelectionModel) {
            regionName.text = region.regionName
            Image.lazyload(region.imageUrl, regionIcon, R.drawable.placeholder_flag)
        }
    }

    /**
     * Inner, so the click handler can read and change selectedCinema and call notifyItemChanged on
     * the adapter.
     */
    inner class CinemaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val cinemaName: TextView = view.findViewById(R.id.row_cinema_textview)
        /**
         * Stays null until the first bind, and a tap before then does nothing.
         */
        private var cinema: CinemaSelectorModel? = null

        init {
            view.setOnClickListener {
                val clicked = cinema ?: return@setOnClickListener
                // Only a change of selection is reported, so a second tap on the chosen cinema does
                // not start the selection again.
                if (clicked !== selectedCinema) {
                    // indexOf gives the list index of the old selection, or -1 when there was
                    // none. Adding headerCount turns it into an adapter position, e.g. list index
                    // 0 with a header becomes position 1.
                    val previous = selectedCinema?.let { cinemas.indexOf(it) } ?: -1
                    selectedCinema = clicked
                    if (previous >= 0) notifyItemChanged(previous + headerCount)
                    // The tapped row is updated directly instead of through a notify call.
                    itemView.isSelected = true
                    cinemaClicked(clicked)
                }
            }
        }

        fun configure(cinema: CinemaSelectorModel) {
            this.cinema = cinema
            cinemaName.text = cinema.name
            // Restores the selected state on every bind, so a recycled row doesn't keep the
            // highlight of the cinema it showed before.
            itemView.isSelected = cinema === selectedCinema
        }
    }
}
