/*
 * Hosts a PreLoginFragment as a child and reports the user's choice back to the previous
 * navigation screen. The guest flag comes from navigation arguments and is passed to the child
 * together with this fragment as its PreLoginInterface. Each button callback stores true or false
 * under "login_choice" in the previous back stack entry's saved state and then pops this screen.
 */
package com.dalnevia.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.auth0.PreLoginFragment

class PreLoginContainerFragment : Fragment(R.layout.fragment_pre_login_container),
    PreLoginInterface {

    private var allowGuest = false
    private val args: PreLoginContainerFragmentArgs by navArgs()
    private lateinit var preLoginFragment: PreLoginFragment

    /**
     * Bottom navigation is hidden only when the host is MainActivity.
     */
    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.hideBottomNav()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        allowGuest = args.allowGuest
        // A new child is created and swapped in on every onCreateView, replacing any earlier one.
        preLoginFragment = PreLoginFragment(this, allowGuest)
        setupViews()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun setupViews() {
        // commitAllowingStateLoss does not throw if the host has already saved its state.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_pre_login_container_pre_login_layout,
                preLoginFragment
            ).commitAllowingStateLoss()
    }


    override fun loginButtonPressed() {
        activity?.let {
            val navController = Navigation.findNavController(it, R.id.nav_host_fragment)
            // With no previous entry the choice is not stored, but the pop still happens.
            navController.previousBackStackEntry?.savedStateHandle?.set(
                "login_choice",
                true
            )
            navController.popBackStack()
        }
    }

    override fun guestButtonPressed() {
        activity?.let {
            val navController = Navigation.findNavController(it, R.id.nav_host_fragment)
            navController.previousBackStackEntry?.savedStateHandle?.set(
                "login_choice",
                false
            )
            navController.popBackStack()
        }
    }
}
