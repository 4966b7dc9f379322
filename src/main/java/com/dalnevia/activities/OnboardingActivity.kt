package com.dalnevia.activities

import android.os.Bundle
import androidx.navigation.findNavController
import androidx.navigation.ui.setupActionBarWithNavController
import com.dalnevia.R

/**
 * First-run setup: hosts the onboarding graph (region selection, then cinema selection). Choosing
 * a cinema starts LoadingActivity and finishes this activity (CinemaSelectFragment).
 */
class OnboardingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout goes in first, since findNavController looks up the container view inside it.
        setContentView(R.layout.activity_onboarding)

        // The destination labels become the action bar title, with an up arrow on cinema
        // selection that returns to region selection (only under a theme with an action bar).
        if (supportActionBar != null) {
            setupActionBarWithNavController(findNavController(R.id.activity_onboarding_container))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // navigateUp is false at the start destination; the activity's default then handles up.
        return findNavController(R.id.activity_onboarding_container).navigateUp() || super.onSupportNavigateUp()
    }
}
