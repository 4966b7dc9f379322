// Stand-in for the Tealium AdIdentifier module (com.tealium.kotlin:adidentifier): its companion is
// the module factory that TealiumConfig takes. Nothing is collected here.
package com.tealium.adidentifier

import com.tealium.core.ModuleFactory

class AdIdentifier private constructor() {
    companion object : ModuleFactory {
        override val name: String = "AdIdentifier"
    }
}
