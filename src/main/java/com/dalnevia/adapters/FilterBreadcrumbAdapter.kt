/*
 * Shows the active filters as breadcrumb rows. Tapping a row removes its filter from the shared
 * ActiveFilterManager and then calls the optional listener with the tapped view. The adapter's own
 * filters list is never changed, so any refresh of these rows has to come from outside this
 * adapter.
 */
package com.dalnevia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.models.filters.Filter
import com.dalnevia.utils.ActiveFilterManager

import java.util.HashMap

class FilterBreadcrumbAdapter(private val filters: List<Filter>, private val filtersChangedListener: View.OnClickListener? = null) : RecyclerView.Adapter<FilterBreadcrumbAdapter.ViewHolder>() {

    /**
     * Keyed by Filter's equals and hashCode, so equal filters share one entry and the latest bind
     * wins. A recycled holder can also stay mapped under an earlier filter.
     */
    private val viewHoldersMap = HashMap<Filter, FilterBreadcrumbAdapter.ViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_filter_breadcrumb, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = filters[position]

        holder.configure(filter)
        viewHoldersMap[filter] = holder
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {

        init {
            rootView.setOnClickListener(this)
        }

        private val filterTextView: TextView = rootView.findViewById(R.id.row_filter_breadcrumb_text)
        private var filter: Filter? = null

        fun configure(filter: Filter) {
            this.filter = filter

            filterTextView.text = filter.option.label
        }

        override fun onClick(v: View) {
            // Removal happens before the listener is called, so the listener sees the updated
            // active filters. A holder that was never configured passes a null filter.
            ActiveFilterManager.shared().removeActiveFilter(filter)
            filtersChangedListener?.onClick(v)
        }
    }
}
