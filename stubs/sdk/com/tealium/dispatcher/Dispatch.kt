// Stand-in for the Tealium Kotlin SDK (com.tealium.kotlin:core): the view and event dispatches
// that Tealium.track takes.
package com.tealium.dispatcher

interface Dispatch {
    val type: String
    val name: String
    fun payload(): Map<String, Any?>
}

class TealiumView(viewName: String, private val data: Map<String, Any?>? = null) : Dispatch {
    override val type: String = "view"
    override val name: String = viewName
    override fun payload(): Map<String, Any?> = data ?: emptyMap()
}

class TealiumEvent(eventName: String, private val data: Map<String, Any?>? = null) : Dispatch {
    override val type: String = "event"
    override val name: String = eventName
    override fun payload(): Map<String, Any?> = data ?: emptyMap()
}
