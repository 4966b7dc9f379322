/*
 * Read-only cinema search result with an id, a title and two optional address lines.
 */
package com.dalnevia.models.cinema

class CinemaSearchModel(val id: String, val title: String, val addressPrimary: String?, val addressSecondary: String?)
