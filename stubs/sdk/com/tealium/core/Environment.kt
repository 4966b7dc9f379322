// Stand-in for the Tealium Kotlin SDK (com.tealium.kotlin:core): the environment a Tealium
// instance sends to.
package com.tealium.core

enum class Environment(val environment: String) {
    DEV("dev"),
    QA("qa"),
    PROD("prod")
}
