/*
 * Read-only holder storing a code, an optional image and a name.
 */
package com.dalnevia.models

class ExperienceSearchModel(code: String, image: String?, name: String) {
    val code: String = code
    val image: String? = image
    val name: String = name
}
