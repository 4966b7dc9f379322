/*
 * Declares callbacks a web view client raises to its host for progress visibility, opening
 * external apps, phone or mail, and load outcomes.
 */
package com.dalnevia.fragments

import android.net.Uri

interface WebFragmentWebClientDelegate {
    fun revealProgressBarView()
    fun hideProgressBarView()
    fun openApp(uri: Uri, app: String)
    fun openPhone(uri: Uri)
    fun openMail(uri: Uri)
    fun sendConsentToWebView()
    fun setFirstLoadComplete(firstLoadComplete: Boolean)
    fun presentFailedLoadDialog()
    fun iEatTakeover(url: String)
}
