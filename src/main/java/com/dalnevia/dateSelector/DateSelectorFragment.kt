package com.dalnevia.dateSelector

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.utils.CenterLayoutManager

import java.util.Date

/**
 * The listener is optional; when null, taps still update the selection and scroll, but nothing
 * outside is told.
 */
class DateSelectorFragment(private var clickListener: DateSelectorClickListener? = null) :

    Fragment(R.layout.fragment_date_selector) {

    /**
     * Null until the first tap; it is never cleared when new dates are loaded.
     */
    private var selectedDate: Date? = null

    private lateinit var dateRecyclerView: RecyclerView
    private lateinit var emptyTextView: TextView

    /**
     * This method runs after the view has been inflated.
     *
     * @param view The inflated view.
     * @param savedInstanceState A Bundle containing saved data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        setupRecyclerView()
    }

    /**
     * This method sets up the views.
     *
     * @param rootView The root view.
     */
    private fun setupViews(rootView: View) {
        dateRecyclerView = rootView.findViewById(R.id.date_selector_recyclerview)
        emptyTextView = rootView.findViewById(R.id.date_selector_empty_message)
    }

    /**
     * This method sets up the RecyclerView.
     */
    private fun setupRecyclerView() {
        // Guards against being called before setupViews has assigned the view.
        if (::dateRecyclerView.isInitialized) {
            dateRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
    }

    /**
     * Updates the RecyclerView for the given dates.
     *
     * @param dates A list of dates that is to be displayed.
     */
    fun updateForDates(dates: List<Date>?) {
        // A null or empty list shows the empty message, but an adapter is still attached with that
        // list.
        if (dates.isNullOrEmpty()) {
            emptyTextView.visibility = View.VISIBLE
        } else {
            emptyTextView.visibility = View.GONE
        }
        // A fresh adapter on every update drops any selection the previous adapter held.
        dateRecyclerView.adapter = DateSelectorAdapter(dates, dateSelectorClickListener)
    }

    /**
     * A listener that executes when a date has been clicked.
     */
    private val dateSelectorClickListener = DateSelectorClickListener {
        // The date is stored before scrolling and before the outer listener runs, so the listener
        // sees the new value through getSelectedDate.
        selectedDate = it
        centreDate()
        clickListener?.onClick(it)
    }

    /**
     * Determines whether a post-midnight day is selected.
     *
     * @return True if the adapter reports a post-midnight day as selected, false otherwise.
     */
    fun isPostMidnightDaySelected(): Boolean {
        // False before the first updateForDates call; the cast assumes no other adapter type is
        // ever set.
        if(dateRecyclerView.adapter != null) {
            val adapter = dateRecyclerView.adapter as DateSelectorAdapter
            return adapter.isPostMidnightDaySelected()
        }
        else {
            return false
        }
    }

    /**
     * Gets the currently selected date.
     *
     * @return The currently selected date.
     */
    fun getSelectedDate(): Date? {
        return selectedDate
    }

    /**
     * Scrolls the selected date to the center of the RecyclerView.
     */
    fun centreDate() {
        val layoutManager = dateRecyclerView.layoutManager
        // Only the target position is passed here; how the row is centred depends on
        // CenterSmoothScroller.
        val smoothScroller = CenterLayoutManager.CenterSmoothScroller(dateRecyclerView.context)
        if (dateRecyclerView.adapter != null) {
            val adapter = (dateRecyclerView.adapter as DateSelectorAdapter)
            val indexOfSelectedDate = adapter.getIndexOfSelectedDate()
            // No scroll happens when the adapter reports no selection.
            if (indexOfSelectedDate != null) {
                smoothScroller.targetPosition = indexOfSelectedDate
                layoutManager?.startSmoothScroll(smoothScroller)
            }
        }
    }

}
