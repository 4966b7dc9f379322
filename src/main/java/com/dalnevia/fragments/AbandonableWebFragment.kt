/*
 * Declares one callback that hands implementers a URL, which may be null.
 */
package com.dalnevia.fragments

interface AbandonableWebFragment {
    fun updateAbandonUrl(url: String?)
}
