/*
 * Wraps one Tealium analytics instance: init builds a config with the Collect dispatcher and the
 * AdIdentifier module and creates the instance, and trackView and trackEvent then send screen
 * views and named events through it. Both tracking methods return without sending anything when
 * OneTrust reports that targeting is not allowed. Otherwise they write the Braze user id, the
 * mafid, a logged-in or guest customer type and the event name into the caller's properties map
 * before tracking. Calls made before init are dropped, because the instance stays null until then.
 */
package com.dalnevia.tealium

import com.tealium.adidentifier.AdIdentifier
import com.tealium.collectdispatcher.Collect
import com.tealium.core.Dispatchers
import com.tealium.core.Environment
import com.tealium.core.Tealium
import com.tealium.core.TealiumConfig
import com.tealium.dispatcher.TealiumEvent
import com.tealium.dispatcher.TealiumView
import com.dalnevia.Application
import com.dalnevia.analytics.braze.BrazeManager
import com.dalnevia.auth0.Authenticator
import com.dalnevia.utils.OneTrustManager

class TealiumManager {
    private var tealium: Tealium? = null

    companion object {
        /**
         * Created on first access, and the same instance is returned afterwards.
         */
        val shared: TealiumManager by lazy { TealiumManager() }

        const val account = "YOUR_TEALIUM_ACCOUNT"
        const val profile = "YOUR_TEALIUM_PROFILE"
        const val dataSourceId = "YOUR_DATA_SOURCE_ID"
    }

    fun init(application: com.dalnevia.Application) {
        val config = TealiumConfig(
            application,
            account,
            profile,
            Environment.DEV,
            dataSourceId,
            dispatchers = mutableSetOf(Dispatchers.Collect),
            modules = mutableSetOf(AdIdentifier)
        )

        // Calling init again assigns a new instance to the field in place of the earlier one.
        tealium = Tealium.create("vox_android", config)
    }

    fun trackView(properties: Properties) {
        if (!OneTrustManager.shared().isTargetingAllowed) {
            return
        }

        // These writes go into the caller's map itself, so they overwrite any caller values under
        // the same keys and stay in that map after the call.
        properties.internal[Key.BRAZE_ID.value] = BrazeManager.shared().getUserId(Application.getContext())
        properties.internal[Key.MAFID.value] = Authenticator.getMafid()
        // Worked out on every call, so a user who signs in between two events is reported as
        // "guest" and then "logged in".
        properties.internal[Key.CUSTOMER_TYPE.value] = if (Authenticator.hasValidCredentials()) "logged in" else "guest"
        properties.internal[Key.TEALIUM_EVENT.value] = EventName.SCREEN_VIEW.value

        tealium?.track(
            TealiumView(
                EventName.SCREEN_VIEW.value,
                properties.internal
            )
        )
    }

    fun trackEvent(event: EventName, properties: Properties) {
        if (!OneTrustManager.shared().isTargetingAllowed) {
            return
        }

        properties.internal[Key.BRAZE_ID.value] = BrazeManager.shared().getUserId(Application.getContext())
        properties.internal[Key.MAFID.value] = Authenticator.getMafid()
        properties.internal[Key.CUSTOMER_TYPE.value] = if (Authenticator.hasValidCredentials()) "logged in" else "guest"
        // The event's value is both stored under the Tealium event key and passed as the event
        // name.
        properties.internal[Key.TEALIUM_EVENT.value] = event.value

        tealium?.track(
            TealiumEvent(
                event.value,
                properties.internal
            )
        )
    }
}
