package com.dalnevia.activities

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/**
 * Base of the activities that host a navigation graph in a NavHostFragment set as the default
 * navigation host (app:defaultNavHost="true").
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The fragment of the nav host's current destination, or null while the host has none. The
     * default nav host is the activity's primary navigation fragment (set by a transaction still
     * pending during onCreate, so the host is also looked up among the fragments), and the
     * navigator makes each destination fragment the primary navigation fragment of the host's
     * child manager.
     */
    val currentlyDisplayedFragment: Fragment?
        get() = (supportFragmentManager.primaryNavigationFragment
            ?: supportFragmentManager.fragments.firstOrNull { it is NavHostFragment })
            ?.childFragmentManager
            ?.primaryNavigationFragment
}
