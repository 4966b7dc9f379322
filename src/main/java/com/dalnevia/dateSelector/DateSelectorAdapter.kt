/*
 * Shows dates as selectable rows, with at most one of them highlighted. The adapter holds the
 * selected date. A row click goes from DateViewHolder to its DateSelectorAdapterListener, which
 * deselects every other created holder, records the date and notifies the outer
 * DateSelectorClickListener. The holder then highlights itself and logs the choice. Binding
 * re-applies the highlight from selectedDate, because holders are reused for other positions.
 */
package com.dalnevia.dateSelector

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnevia.R
import com.dalnevia.crashHandling.CrashEventToken
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.extensions.inflate
import com.dalnevia.utils.FontsHelper
import java.util.Date

class DateSelectorAdapter(private val dates: List<Date>?,
                          private val listener: DateSelectorClickListener):
        RecyclerView.Adapter<DateSelectorAdapter.DateViewHolder>() {

    /**
     * Starts as the stored DataManager selection when that date is in dates; otherwise it is the
     * first date, or null for a null or empty list.
     */
    private var selectedDate: Date? = null
    /**
     * Captured in onCreateViewHolder only to give isPostMidnightDaySelected a context; it stays
     * null until the first row is created.
     */
    private var parent: ViewGroup? = null
    /**
     * Holds every holder ever created, so deselectOthers can clear the highlight on rows that now
     * show other dates.
     */
    private var viewSet: MutableSet<DateViewHolder>? = mutableSetOf<DateViewHolder>()

    init {
        if (dates != null) {
            val currentlySelectedDate = DataManager.getSelectedDate()
            if (currentlySelectedDate != null && dates.contains(currentlySelectedDate)) {
                selectedDate = currentlySelectedDate
            } else if (!dates.isEmpty()) {
                selectedDate = dates[0]
            }
        }

        // The listener is told the initial choice at construction, even when that choice is null.
        listener.onClick(selectedDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        this.parent = parent
        val row = parent.inflate(R.layout.row_date)
        val dateViewHolder = DateViewHolder(row, object : DateSelectorAdapterListener {
            override fun dateClicked(date: Date, view: DateViewHolder) {
                deselectOthers(view)
                selectedDate = date
                listener.onClick(date)
            }
        })
        viewSet?.add(dateViewHolder)
        return dateViewHolder
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        if (dates != null) {
            val date = dates[position] ?: return
            holder.setup(date)
            if (date == selectedDate)
                holder.select()
            else
                holder.deselect()
        }
    }

    override fun getItemCount(): Int {
        return dates?.size ?: 0
    }

    /**
     * True when the selected date's label is the midnight label from getStringForDate. False when
     * nothing is selected or no row has been created yet.
     */
    fun isPostMidnightDaySelected(): Boolean {
        val sDate = selectedDate ?: return false
        val aParent = parent ?: return false
        val context = aParent.context ?: return false
        return getStringForDate(context, sDate) == context.resources.getString(R.string.date_label_midnight)
    }

    fun getIndexOfSelectedDate(): Int? {
        val sDate = selectedDate ?: return null
        // Null when nothing is selected or dates is null.
        return dates?.indexOf(sDate)
    }

    class DateViewHolder(private val rootView: View, private val listener: DateSelectorAdapterListener): RecyclerView.ViewHolder(rootView) {
        private val dateTextView: TextView = rootView.findViewById<TextView>(R.id.row_date_text)
        private var date: Date? = null

        fun deselect() {
            FontsHelper.setTypeface(dateTextView)
            rootView.isSelected = false
            dateTextView.isSelected = false
        }

        fun select() {
            FontsHelper.setTypefaceBold(dateTextView)
            rootView.isSelected = true
            dateTextView.isSelected = true
        }

        fun setup(date: Date) {
            this.date = date
            this.dateTextView.text = getStringForDate(this.itemView.context, date)
            rootView.setOnClickListener {
                // date was assigned just above, so the non-null assertion holds once setup has
                // run.
                listener.dateClicked(this.date!!, this)
                select()
                CrashManager.sharedCrashManager.logObject(date.toString(), CrashEventToken.SELECTED_DATE)
                CrashManager.sharedCrashManager.logMessage(String.format("Selected date: %s", date.toString()))
            }
        }
    }

    private fun deselectOthers(selectedViewHolder: DateViewHolder) {
        viewSet?.forEach { viewHolder ->
            if (viewHolder !== selectedViewHolder) {
                viewHolder.deselect()
            }
        }
    }
}
