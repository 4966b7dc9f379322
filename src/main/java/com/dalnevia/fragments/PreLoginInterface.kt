/*
 * Two button callbacks, implemented by PreLoginContainerFragment.
 */
package com.dalnevia.fragments

interface PreLoginInterface {
    fun loginButtonPressed()
    fun guestButtonPressed()
}
