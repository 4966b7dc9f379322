// Stand-in for the Tealium Collect dispatcher (com.tealium.kotlin:collectdispatcher): the
// Dispatchers.Collect factory that TealiumConfig takes. Dispatches are only logged (see Tealium).
package com.tealium.collectdispatcher

import com.tealium.core.DispatcherFactory
import com.tealium.core.Dispatchers

object CollectDispatcher : DispatcherFactory {
    override val name: String = "Collect"
}

val Dispatchers.Collect: DispatcherFactory
    get() = CollectDispatcher
