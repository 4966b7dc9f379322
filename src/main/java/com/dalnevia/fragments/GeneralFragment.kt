/*
 * Builds the settings screen and handles what its rows lead to. The view model delivers the page
 * list into a GeneralAdapter, and each row click goes through pageClickListener, which branches on
 * the page id. Web pages go through the parent's present, and display turns the resulting url into
 * navigation to the web screen. Logout is confirmed in an alert, then runs Authenticator.logout,
 * which asks the view model to rebuild the pages. Every navigation goes through navigate, which
 * first returns the back stack to this screen.
 */
package com.dalnevia.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

import com.dalnevia.GenericCallback
import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.activities.OnboardingActivity
import com.dalnevia.adapters.GeneralAdapter
import com.dalnevia.adapters.GeneralAdapterClickListener
import com.dalnevia.auth0.Authenticator
import com.dalnevia.auth0.PresentationType
import com.dalnevia.auth0.models.JsessionId
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.dataManagers.PersonalisationManager
import com.dalnevia.models.Page
import com.dalnevia.tealium.EventName
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.DialogUtils
import com.dalnevia.utils.OneTrustManager
import com.dalnevia.utils.VoxLog
import com.dalnevia.viewModels.GeneralFragmentViewModel

import java.util.Calendar

import org.json.JSONObject

/**
 * The settings list: region, experiences, the CMS pages of the bulk data, logout when signed in,
 * cookie preferences and debug. With a url argument (an experience app link) it opens that page.
 */
class GeneralFragment : AuthenticationFragment(R.layout.fragment_general) {

    /**
     * Created directly with each fragment instance; setup ties its page updates to the view
     * lifecycle, so they stop when the view is destroyed.
     */
    private val generalViewModel = GeneralFragmentViewModel()

    private lateinit var listView: ListView

    /**
     * Rows are told apart only by pageId. The five fixed ids are handled inside the app, and any
     * other page falls to openPage, which needs a url to do anything.
     */
    private val pageClickListener = object : GeneralAdapterClickListener {
        override fun pageClicked(page: Page) {
            when (page.pageId) {
                "region_general" -> startActivity(Intent(requireContext(), OnboardingActivity::class.java))
                "experience_general" -> navigate(GeneralFragmentDirections.generalFragmentToExperiencesFragment())
                "logout_general" -> showLogoutAlert()
                "cookies_general" -> OneTrustManager.shared().showBanner(requireActivity())
                "debug_general" -> navigate(GeneralFragmentDirections.generalFragmentToDebugFragment())
                else -> openPage(page)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackActivity()

        listView = view.findViewById(R.id.general_listview)

        // The year is read from the device clock each time the view is built, not stored in the
        // strings.
        val yearText = Calendar.getInstance().get(Calendar.YEAR).toString()
        view.findViewById<TextView>(R.id.copyright_label).text = getString(R.string.maf_copyright, yearText)
        // Any language other than "en" swaps in the other logo drawable; English keeps the one set
        // in the layout.
        if (AppSettings.getLanguage() != "en") {
            view.findViewById<ImageView>(R.id.brought_by_maf_logo).setImageResource(R.drawable.brought_by_maf_ar)
        }

        // Each delivery of pages replaces the whole adapter, and null entries are dropped before
        // the adapter sees them.
        generalViewModel.setup(requireContext(), viewLifecycleOwner) { pages ->
            listView.adapter = GeneralAdapter(requireContext(), R.layout.row_general, R.id.row_general_text,
                    pages.filterNotNull(), pageClickListener)
        }

        // The page of an experience app link opens once; the argument is dropped so that coming
        // back to this screen shows the list.
        arguments?.let { arguments ->
            val url = GeneralFragmentArgs.fromBundle(arguments).url
            if (url != null) {
                arguments.remove("url")
                // This page opens under the fixed title string, not a name taken from a page.
                present(activity, context, url, getString(R.string.wtw_page_title), PresentationType.GENERAL)
            }
        }
    }

    /**
     * This runs on every return to the screen, such as coming back from the web view, so the
     * bottom navigation is hidden again each time.
     */
    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.hideBottomNav()
    }

    private fun openPage(page: Page) {
        // A page with no url ignores the click.
        val url = page.url ?: return

        // Store links open outside the app; every other page opens in the web view.
        if (url.contains("market")) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                VoxLog.exceptionLog(e)
            }
            return
        }

        // A failure in analytics is logged and does not stop the page from opening.
        try {
            val params = JSONObject()
            params.put("link_title", page.name)
            AnalyticsEvent.track(null, context, "VOX_Link_Clicked", params)
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }
        TealiumManager.shared.trackEvent(EventName.LINK_SELECT, Properties.collection()
                .add(Key.URL, url)
                .add(Key.APP_SECTION, "webview")
                .add(Key.LANGUAGE, AppSettings.getLanguage())
                .add(Key.REGION, AppSettings.getRegion())
                .finalise())

        present(activity, context, url, page.name, PresentationType.GENERAL)
    }

    private fun showLogoutAlert() {
        // logout runs only on the confirming button; the other button just dismisses the alert.
        DialogUtils.showAlert(
                context, true,
                getString(R.string.alert_logout_title),
                getString(R.string.alert_logout_body),
                getString(R.string.alert_logout),
                getString(R.string.alert_cancel),
                { _, _ -> logout() },
                { dialog, _ -> dialog.dismiss() }
        )
    }

    private fun logout() {
        // Both outcomes refresh the list. Only a successful logout also clears the personalised
        // movies.
        Authenticator.logout(context, object : GenericCallback {
            override fun onSuccess() {
                PersonalisationManager.instance().clearMovies()
                refreshPages()
            }

            override fun onFailure() {
                refreshPages()
            }
        })
    }

    /**
     * The logout row goes once the credentials are cleared. The answer can come on another
     * thread, and the view may be gone by then.
     */
    private fun refreshPages() {
        activity?.runOnUiThread {
            // The context is read once, so the null check and the call both use the same value.
            val context = context
            // A null view means the view was destroyed before the answer arrived, so the list is
            // not rebuilt.
            if (context != null && view != null) generalViewModel.populateFeed(context)
        }
    }

    /**
     * The generated directions are actions of this destination. If another screen is on top, for
     * example after a quick second tap, the stack is popped back to this screen (kept, not
     * removed) so the action resolves.
     */
    private fun navigate(directions: NavDirections) {
        findNavController().run {
            if (currentDestination?.id != R.id.generalFragment) popBackStack(R.id.generalFragment, false)
            navigate(directions)
        }
    }


    /**
     * The screen-loaded event is sent once per view creation; any failure is logged instead of
     * thrown.
     */
    private fun trackActivity() {
        try {
            val params = JSONObject()
            params.put("screen_title", "Settings View")
            AnalyticsEvent.track(null, context, "VOX_Screen_Loaded", params)
        } catch (e: Exception) {
            CrashManager.sharedCrashManager.logCrash(e)
        }
    }

    override fun display(url: String?, title: String?, jSessionId: JsessionId?) {
        // A null title becomes an empty string. The url is asserted non-null, so a null url throws
        // here.
        navigate(GeneralFragmentDirections.actionGeneralFragmentToWebFragment(title ?: "", url!!, jSessionId))
    }

    /**
     * Pages here are opened as GENERAL, which never asks for sign-in.
     */
    override fun displayPreLogin() {}
}
