/*
 * Sends crash reports, messages and keyed values to every registered CrashPlatform, in the order
 * the platforms were added. Callers reach it through the shared companion instance, so platforms
 * must be registered there before any logging reaches them.
 */
package com.dalnevia.crashHandling

class CrashManager {

    private val crashPlatforms = mutableListOf<CrashPlatform>()

    companion object {
        // A replaceable process-wide instance, used by the importers and the date selector.
        var sharedCrashManager = CrashManager()
    }

    fun addPlatforms(platforms: ArrayList<CrashPlatform>) {
        for (crashPlatform in platforms) {
            addPlatform(crashPlatform)
        }
    }

    // A platform is added only once per implementing class
    private fun addPlatform(crashPlatform: CrashPlatform) {
        if (crashPlatforms.map { it::class.java.name }.contains(crashPlatform::class.java.name)) return
        crashPlatforms.add(crashPlatform)
    }

    fun logCrash(exception: Exception) {
        for (crashPlatform in crashPlatforms)
            crashPlatform.logCrash(exception)
    }

    fun logMessage(message: String) {
        for (crashPlatform in crashPlatforms)
            crashPlatform.logMessage(message)
    }

    /**
     * Null values are sent as the string "null" because CrashPlatform.logObject takes a non-null
     * value.
     */
    fun logObject(value: Any?, key: CrashEventToken) {
        for (crashPlatform in crashPlatforms)
            if (value != null)
                crashPlatform.logObject(value, key)
            else
                crashPlatform.logObject("null", key)
    }
}
