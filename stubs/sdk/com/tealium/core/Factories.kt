// Stand-in for the Tealium Kotlin SDK (com.tealium.kotlin:core): the factory types that
// TealiumConfig takes for dispatchers and modules, and the Dispatchers object that dispatcher
// modules extend (for example Dispatchers.Collect).
package com.tealium.core

interface DispatcherFactory {
    val name: String
}

interface ModuleFactory {
    val name: String
}

object Dispatchers
