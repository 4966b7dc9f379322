package com.dalnevia.fragments

import android.os.Bundle
import android.view.View

import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.analytics.braze.BrazeManager
import com.dalnevia.analytics.braze.EventName
import com.dalnevia.auth0.AuthenticationBridge
import com.dalnevia.auth0.Authenticator
import com.dalnevia.auth0.PreLoginFragment
import com.dalnevia.auth0.PresentationType
import com.dalnevia.auth0.models.JsessionId
import com.dalnevia.data.PageProvider
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AppSettings

import org.json.JSONObject

/**
 * A fragment to show account information.
 */
class AccountFragment : AuthenticationFragment(R.layout.fragment_account), PreLoginInterface {

    private var preLoginFragment: PreLoginFragment? = null
    private var webFragment: WebFragment? = null

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen retries login or re-shows the login
        // screen.
        if (Authenticator.hasValidCredentials()) {
            makeLoginAttempt()
        } else {
            showLogin()
        }
        trackScreen()
    }

    /**
     * This method runs after the view has been inflated.
     *
     * @param view The inflated view.
     * @param savedInstanceState A Bundle containing saved data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let { context ->
            BrazeManager.shared().logEvent(context, EventName.ACCOUNT_VIEW)
        }
    }

    /**
     * This method runs after the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.displayBottomNav()
        // A deep link is loaded only once: the intent data is cleared so a later resume does not
        // reload it. If the web fragment does not exist yet, the link is cleared without loading.
        if (activity?.intent?.data != null) {
            activity?.intent?.data?.let { uri ->
                webFragment?.loadUrl(uri.toString())
                activity?.intent?.data = null
            }
        }
    }

    /**
     * Shows the account page using the given session.
     *
     * @param destinationUrl The URL to navigate to.
     * @param screenTitle The title of the screen to be presented.
     * @param jsessionId The JSessionId object containing the user's session information.
     */
    override fun display(
        destinationUrl: String?,
        screenTitle: String?,
        jsessionId: JsessionId?
    ) {
        showAccount(jsessionId)
    }

    /**
     * Shows the login screen.
     */
    override fun displayPreLogin() {
        showLogin()
    }

    /**
     * Called when the login button is pressed.
     */
    override fun loginButtonPressed() {
        makeLoginAttempt()
    }

    /**
     * This method authenticates the user. After authentication,
     * it presents the account page.
     */
    private fun makeLoginAttempt() {
        val accountPage = PageProvider.fetch(AppSettings.getLocale(), "account")
        // If no account page is found for the locale, nothing is presented and the current screen
        // stays.
        accountPage?.let {
            val url = it.url.toString()
            present(
                activity,
                context,
                url,
                resources.getString(R.string.account_navbar_title),
                PresentationType.ACCOUNT
            )
        }
    }

    /**
     * This method hides the account page and shows the login screen.
     */
    private fun showLogin() {
        if (preLoginFragment == null) {
            createPreLoginFragment()
        }

        // Nothing happens until both fragments exist; before the first successful login there is
        // no web fragment, so the pre-login fragment keeps whatever visibility it was added with.
        webFragment?.let { webFragment ->
            preLoginFragment?.let { preLoginFragment ->
                childFragmentManager
                    .beginTransaction()
                    .hide(webFragment)
                    .show(preLoginFragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * This method hides the login screen and shows the account page.
     */
    private fun showAccount(jsessionId: JsessionId?) {
        (activity as? MainActivity)?.let {
            // The flag is reset after use so the offers redirect happens only once per visit from
            // offers.
            if (it.didNavigateToAccountFromOffers) {
                it.navigateToOffers()

                AnalyticsEvent.track(null, context, "vox_authenticated_from_offers", JSONObject())

                it.didNavigateToAccountFromOffers = false
            }
        }

        if (webFragment == null) {
            createWebFragment()
        }

        // Without a pre-login fragment the session is not passed on and no switch is made.
        if (preLoginFragment != null) {
            webFragment?.let { webFragment ->
                webFragment.configureSessionId(jsessionId)

                preLoginFragment?.let { preLoginFragment ->
                    childFragmentManager
                        .beginTransaction()
                        .hide(preLoginFragment)
                        .show(webFragment)
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * This method creates the web fragment.
     */
    private fun createWebFragment() {
        webFragment = WebFragment()
        webFragment?.setShouldHideBottomBar(false)

        // The app link is read and then removed, so it opens only for the first web fragment
        // built. Otherwise the locale's account page is used.
        val mainActivity = activity as MainActivity?
        val appLink = mainActivity?.appLink
        mainActivity?.removeAppLink()
        // Unlike makeLoginAttempt, this does not check the fetched page for null.
        val url = appLink?.url?.toString() ?: PageProvider.fetch(AppSettings.getLocale(), "account").url
        webFragment?.arguments = WebFragmentArgs.Builder(
            context?.getString(R.string.account_navbar_title) ?: "",
            url,
            AuthenticationBridge.getJsessionId()
        ).build().toBundle()

        // When the fragment is not attached the web fragment is created but not added, so later
        // show calls act on an unadded fragment.
        if (isAdded) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_account_web_fragment_layout, webFragment!!)
                .commitAllowingStateLoss()
        }
    }

    /**
     * This method creates the pre login fragment.
     */
    private fun createPreLoginFragment() {
        preLoginFragment = PreLoginFragment(this, false)

        // commitAllowingStateLoss lets this run even after state is saved, at the cost of losing
        // the change if state is restored.
        childFragmentManager
            .beginTransaction()
            .add(R.id.fragment_account_pre_login_fragment_layout, preLoginFragment!!)
            .commitAllowingStateLoss()
    }

    /**
     * This method tracks the screen view.
     */
    private fun trackScreen() {
        val eventData = Properties.collection()
            .add(Key.SCREEN, "account")
            .add(Key.APP_SECTION, "account")
            .add(Key.LANGUAGE, AppSettings.getLanguage())
            .add(Key.REGION, AppSettings.getRegion())
            .finalise()

        TealiumManager.shared.trackView(eventData)
    }

    /**
     * The account screen offers no guest path, so the press is ignored.
     */
    override fun guestButtonPressed() {}
}
