/*
 * Declares one callback, filterChanged, for implementers to receive.
 */
package com.dalnevia.fragments

interface FilterSelectionListener {
    fun filterChanged()
}
