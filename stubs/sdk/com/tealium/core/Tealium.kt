// Stand-in for the Tealium Kotlin SDK (com.tealium.kotlin:core): an instance created from a
// TealiumConfig that "sends" each tracked dispatch by writing it to the log (tag "Tealium").
package com.tealium.core

import android.util.Log
import com.tealium.dispatcher.Dispatch

class Tealium private constructor(val key: String, val config: TealiumConfig) {

    companion object {
        private const val TAG = "Tealium"

        @JvmStatic
        fun create(name: String, config: TealiumConfig): Tealium {
            Log.i(TAG, "create $name: account=${config.accountName} profile=${config.profileName} " +
                    "environment=${config.environment.environment} dataSource=${config.dataSourceId} " +
                    "dispatchers=${config.dispatchers.map { it.name }} modules=${config.modules.map { it.name }}")
            return Tealium(name, config)
        }
    }

    fun track(dispatch: Dispatch) {
        Log.i(TAG, "track [$key] ${dispatch.type} ${dispatch.name}: ${dispatch.payload()}")
    }
}
