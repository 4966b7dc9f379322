package com.dalnevia.fragments

/**
 * Implemented by Fragments that must be notified of session id changes.
 */
interface SessionWebFragment {
    /**
     * Called with the new session id each time it changes, so implementers should replace any id
     * they already hold.
     */
    fun updateSessionId(id: String?)
}
