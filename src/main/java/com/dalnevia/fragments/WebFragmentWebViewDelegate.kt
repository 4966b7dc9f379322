/*
 * Declares host actions a web view can request: closing its fragment or showing exit confirmation
 * dialogs.
 */
package com.dalnevia.fragments

import com.dalnevia.GenericCallback

interface WebFragmentWebViewDelegate {
    fun dismissFragment()
    fun presentIEatExitConfirmationDialog(callback: GenericCallback?)
    fun presentBookingExitConfirmationDialog(callback: GenericCallback?)
}
