/*
 * Lists regions in a two-column grid and, when one is tapped, navigates to cinema selection
 * carrying that region's details. onViewCreated must find the RecyclerView first, because the view
 * model callback and the grid setup both use it. The view model then supplies regions, which
 * become a RegionsAdapter. Its callback copies the tapped region into a RegionSelectionModel that
 * is carried by the navigation action. A screen-load analytics event and a Braze region view event
 * are sent as the screen opens.
 */
package com.dalnevia.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevia.Application
import com.dalnevia.R
import com.dalnevia.adapters.RegionsAdapter
import com.dalnevia.adapters.SpacesItemDecoration
import com.dalnevia.analytics.braze.BrazeManager
import com.dalnevia.analytics.braze.EventName
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.models.Region
import com.dalnevia.models.RegionSelectionModel
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.viewModels.RegionSelectFragmentViewModel
import org.json.JSONObject

class RegionSelectFragment : Fragment(R.layout.fragment_region_select) {

    private lateinit var recyclerView: RecyclerView
    private val regionsViewModel = RegionSelectFragmentViewModel()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        trackActivity()

        return super.onCreateView(inflater, container, savedInstanceState)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: recyclerView is lateinit and set in setupViews, so running
        // setupRecyclerView or a view model callback before it would throw
        // UninitializedPropertyAccessException.
        setupViews(view)
        setupViewModel()
        setupRecyclerView()

        // Skipped when no context is attached.
        context?.let {
            BrazeManager.shared().logEvent(it, EventName.REGION_VIEW)
        }

    }

    private fun setupViews(rootView: View) {
        recyclerView = rootView.findViewById(R.id.fragment_region_select_recyclerview)
    }

    private fun setupViewModel() {
        regionsViewModel.setup(viewLifecycleOwner) { regions ->
            regions?.let {
                val adapter = RegionsAdapter(regions)

                adapter.setCallback(object : RegionsAdapter.RegionSelectorCallback {
                    override fun regionSelected(region: Region) {
                        val model = with(region) {
                            RegionSelectionModel(
                                regionCode,
                                regionName,
                                languageCode,
                                languageName,
                                imageUrl,
                                baseUrl
                            )
                        }
                        val action =
                            RegionSelectFragmentDirections.actionOnboardingRegionSelectToOnboardingCinemaSelect(
                                model
                            )
                        // The action belongs to region select, so when another destination is
                        // current the stack is first popped back to region select before
                        // navigating. Region select itself stays on the stack because inclusive is
                        // false.
                        findNavController().apply {
                            if (currentDestination!!.id != R.id.onboarding_region_select) popBackStack(
                                R.id.onboarding_region_select,
                                false
                            )
                            navigate(action)
                        }
                    }
                })


                recyclerView.adapter = adapter
            }
        }
    }

    private fun setupRecyclerView() {
        // Two columns, unlike the single column used for cinemas.
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        val spaceDecoration = context?.resources?.getDimensionPixelSize(R.dimen.spacing)

        spaceDecoration?.let {
            recyclerView.addItemDecoration(SpacesItemDecoration(it))
        }
    }

    private fun trackActivity() {
        try {
            val state = JSONObject()
            state.put("screen_title", "Region Selection")
            AnalyticsEvent.track(
                null,
                Application.getContext(),
                "VOX_Screen_Loaded",
                state
            )
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }
    }
}
