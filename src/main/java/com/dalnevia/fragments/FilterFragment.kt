package com.dalnevia.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.adapters.FilterBreadcrumbAdapter
import com.dalnevia.adapters.FiltersExpandableListAdapter
import com.dalnevia.cinemaSelector.FiltersCinemaSelectorFragment
import com.dalnevia.data.CollectionProvider
import com.dalnevia.data.FilterProvider
import com.dalnevia.data.Id
import com.dalnevia.data.SessionProvider
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.models.filters.Category
import com.dalnevia.models.filters.Filters
import com.dalnevia.utils.ActiveFilterManager
import com.dalnevia.utils.AppSettings

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The filter categories of the bulk data with their options, for the showtimes (SESSIONS) or the
 * movies (MOVIES) list. Ticked options are active at once (ActiveFilterManager); apply goes back to
 * the list, which reads them, and clear removes them all.
 */
class FilterFragment : Fragment(R.layout.fragment_filters), FilterSelectionListener {

    private val args: FilterFragmentArgs by navArgs()

    private lateinit var type: Filters.Type
    private lateinit var listAdapter: FiltersExpandableListAdapter
    private lateinit var applyButton: Button

    private val selectorFragment: FiltersCinemaSelectorFragment
        get() = childFragmentManager.findFragmentById(R.id.filters_cinema_selector) as FiltersCinemaSelectorFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // args.type must be the exact name of a Filters.Type constant, or valueOf throws
        // IllegalArgumentException.
        type = Filters.Type.valueOf(args.type)

        val listView = view.findViewById<ExpandableListView>(R.id.filters_expandable_list)
        listAdapter = FiltersExpandableListAdapter(requireContext(), categoriesForType(), this)
        listView.setAdapter(listAdapter)
        // Every category starts expanded, so all options show without a tap.
        for (group in 0 until listAdapter.groupCount) listView.expandGroup(group)

        applyButton = view.findViewById(R.id.apply_filters_button)
        // Nothing is saved here: ticked filters are already active, and the list reads them when
        // it comes back.
        applyButton.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<Button>(R.id.clear_filters_button).setOnClickListener {
            // filterChanged after clearing redraws the ticks, the breadcrumbs and the count
            // together.
            ActiveFilterManager.shared().clearActiveFilters()
            filterChanged()
        }

        // The selector shows the cinema the list is for and the chosen filters as breadcrumbs; a
        // breadcrumb tap removes its filter.
        if (childFragmentManager.findFragmentById(R.id.filters_cinema_selector) == null) {
            // After recreation the child manager restores the selector itself, so it is added only
            // when absent; commitNow makes it findable by selectorFragment straight away, which
            // onStart and updateBreadcrumbs rely on.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.filters_cinema_selector, FiltersCinemaSelectorFragment(type, null) { filterChanged() })
                .commitNow()
        }

        updateApplyButton()
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.hideBottomNav()

        // The flag is true for MOVIES and false for SESSIONS, the same choice updateApplyButton
        // makes.
        AppSettings.getLastSelectedCinema(type == Filters.Type.MOVIES)?.let { selectorFragment.updateCinema(it) }
        updateBreadcrumbs()
    }

    override fun filterChanged() {
        listAdapter.notifyDataSetChanged()
        updateBreadcrumbs()
        updateApplyButton()
    }

    /**
     * The movies list only knows genre ("g") and language ("l").
     */
    private fun categoriesForType(): List<Category> {
        val categories = FilterProvider.shared().fetchCategories()
        return if (type == Filters.Type.MOVIES) categories.filter { it.tag == "g" || it.tag == "l" } else categories
    }

    /**
     * Redraws the breadcrumbs on start and after each change made on this screen.
     */
    private fun updateBreadcrumbs() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.filter_breadcrumb_recycler_view) ?: return
        // A snapshot of the active filters, so the adapter does not see later changes until it is
        // rebuilt.
        val filters = ActiveFilterManager.shared().getActiveFiltersForType(type).toList()

        recyclerView.adapter = FilterBreadcrumbAdapter(filters) { filterChanged() }
        // A zero height collapses the breadcrumb row while no filter is active.
        recyclerView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            if (filters.isEmpty()) 0 else LinearLayout.LayoutParams.WRAP_CONTENT)
        selectorFragment.setActive(filters.isNotEmpty())
    }

    /**
     * The apply button tells how many sessions or movies the list will show.
     */
    private fun updateApplyButton() {
        applyButton.text = if (type == Filters.Type.SESSIONS) {
            val cinema = AppSettings.getLastSelectedCinema(false)
            // Without a chosen cinema the count is 0; the sessions are counted for selectedDate(),
            // null meaning no date.
            val count = cinema?.let { SessionProvider.fetchCountForFilters(AppSettings.getLocale(), Id.of(it.id), selectedDate()) } ?: 0L
            String.format("%s (%d)", getString(R.string.filter_available_showtimes), count)
        } else {
            val cinema = AppSettings.getLastSelectedCinema(true)
            // A movie in several collections counts once: collections with movies a, b and b, c
            // give 3.
            val count = cinema?.let { CollectionProvider.instance().filterBy(resources, it) }
                ?.flatMap { it.movies }
                ?.map { it.id }
                ?.distinct()
                ?.size ?: 0
            String.format("%s (%d)", getString(R.string.filter_available_movies), count)
        }
    }

    /**
     * The date argument is the showtimes date as Date.toString() gives it, or null (or "null") for
     * none.
     */
    private fun selectedDate(): Date? {
        val dateText = args.date ?: return null
        // The stored date is returned as it is when its text matches, keeping its milliseconds,
        // which Date.toString() drops.
        DataManager.getSelectedDate()?.let { if (it.toString() == dateText) return it }
        return try {
            // Locale.US parses the day and month names whatever the device language; "null" fails
            // to parse and gives null.
            SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(dateText)
        } catch (e: ParseException) {
            null
        }
    }

}
