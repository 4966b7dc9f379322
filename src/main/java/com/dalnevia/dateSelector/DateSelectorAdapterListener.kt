/*
 * Lets a DateViewHolder report a click on its date back to the adapter.
 */
package com.dalnevia.dateSelector

import java.util.Date

interface DateSelectorAdapterListener {
    fun dateClicked(date: Date, view: DateSelectorAdapter.DateViewHolder)
}
