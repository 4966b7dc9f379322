/*
 * Shows the chosen cinema on a grey bar above a horizontal row of breadcrumbs for the active
 * filters, and forwards bar taps to an optional FiltersCinemaSelectorClickListener. onViewCreated
 * binds the views, fills the breadcrumbs from ActiveFilterManager and subscribes to its changes;
 * each change rebuilds the adapter and passes filtersChangedListener through to it. setActive
 * tints the arrow. updateCinema sets the label and logs a Tealium selection event. Both rely on
 * views bound in onViewCreated, so they must be called after it.
 */
package com.dalnevia.cinemaSelector

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevia.R
import com.dalnevia.adapters.FilterBreadcrumbAdapter
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.models.filters.Filters
import com.dalnevia.tealium.EventName
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.utils.ActiveFilterManager
import com.dalnevia.utils.AppSettings

class FiltersCinemaSelectorFragment(private val type: Filters.Type?, private val listener: FiltersCinemaSelectorClickListener? = null, private val filtersChangedListener: View.OnClickListener? = null) : Fragment(R.layout.fragment_filter_cinema_selector), CinemaSelectorType {

    /**
     * No-argument constructor for when the framework recreates the fragment; type and both
     * listeners are then null, so taps do nothing and breadcrumbs are not narrowed by type.
     */
    constructor() : this(null)


    //region Variables and Constants


    private lateinit var cinemaTextView: TextView
    private lateinit var contentView: View
    private lateinit var dropDownImageView: ImageView
    private lateinit var recyclerView: RecyclerView
    private var constraintLayout: View? = null

    private var currentCinema: CinemaSelectorModel? = null


    //endregion


    //region Lifecycle


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setupViews(view)
        this.setupAction(view)
    }


    //endregion


    //region UI


    private fun setupViews(rootView: View) {
        cinemaTextView = rootView.findViewById(R.id.filters_cinema_selector_cinema_textview)
        cinemaTextView.setTextColor(Color.BLACK)
        dropDownImageView = rootView.findViewById(R.id.filters_cinema_selector_dropdown_icon)
        contentView = rootView.findViewById(R.id.filters_cinema_selector_content_view)
        recyclerView = rootView.findViewById(R.id.filter_breadcrumb_recycler_view)

        contentView.background = ContextCompat.getDrawable(contentView.context, R.drawable.vox_button_background_grey)

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The first breadcrumb list uses every active filter, not narrowed by type, and stays
        // until the observer below supplies a new list.
        val filters = ActiveFilterManager.shared().activeFilters
        recyclerView.adapter = FilterBreadcrumbAdapter(filters.toList(), filtersChangedListener)

        constraintLayout = rootView.findViewById(R.id.filter_selector_layout)

        // The observer is registered against viewLifecycleOwner, which ties it to this view's
        // lifetime rather than the fragment's.
        ActiveFilterManager.shared().addActiveFilterObserver(viewLifecycleOwner, { filters ->
            var filteredList =
                    if (type == Filters.Type.MOVIES && type != null) {
                         filters.filter { filter ->
                            filter.category.tag == "g" || filter.category.tag == "l"
                        }
                    } else {
                        filters.toList()
                    }

            recyclerView.adapter = FilterBreadcrumbAdapter(filteredList.toList(), filtersChangedListener)
            // Width is always WRAP_CONTENT. Height is 0 for an empty list, so the row takes no
            // space, and WRAP_CONTENT otherwise.
            recyclerView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    if (filteredList.isEmpty()) 0 else LinearLayout.LayoutParams.WRAP_CONTENT)
        })
    }

    private fun setupAction(rootView: View) {
        rootView.setOnClickListener {
            // Bar taps are forwarded only while the arrow is visible.
            if (dropDownImageView.visibility == View.VISIBLE) {
                listener?.onClick()
            }
        }
    }


    //endregion


    //region Public Methods

    fun setActive(active: Boolean) {
        // Tinting is skipped when there is no context, because reading resources needs an attached
        // fragment.
        if(context != null) {
            if (active) {
                // Active state tints the arrow with the primary colour, inactive state with grey.
                dropDownImageView.setColorFilter(resources.getColor(R.color.colorPrimary, null))
            } else {
                dropDownImageView.setColorFilter(resources.getColor(R.color.voxGrey, null))
            }
        }
    }

    /**
     * Unlike CinemaSelectorFragment, the name is shown as-is, with no all-cinemas label and no
     * info area.
     */
    override fun updateCinema(cinema: CinemaSelectorModel) {
        currentCinema = cinema
        cinemaTextView.text = cinema.name


        // Sends one CINEMA_SELECTED event per call, with the same properties
        // CinemaSelectorFragment sends.
        TealiumManager.shared.trackEvent(
                EventName.CINEMA_SELECTED,
                Properties.collection()
                        .add(Key.CINEMA_NAME, cinema.name)
                        .add(Key.REGION, AppSettings.getRegion())
                        .add(Key.APP_SECTION, "movies")
                        .add(Key.LANGUAGE, AppSettings.getLanguage())
                        .finalise())
    }


    //endregion
}
