// Stand-in for the Tealium Kotlin SDK (com.tealium.kotlin:core), which no registry here serves:
// only the members TealiumManager calls. It records the configuration; Tealium logs it.
package com.tealium.core

import android.app.Application

class TealiumConfig(
    val application: Application,
    val accountName: String,
    val profileName: String,
    val environment: Environment,
    val dataSourceId: String? = null,
    val dispatchers: MutableSet<DispatcherFactory> = mutableSetOf(),
    val modules: MutableSet<ModuleFactory> = mutableSetOf()
)
