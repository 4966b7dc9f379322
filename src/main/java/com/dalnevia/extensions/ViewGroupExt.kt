/*
 * Inflates a layout resource with this ViewGroup as parent, attaching it only when asked.
 */
package com.dalnevia.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View
        = LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
