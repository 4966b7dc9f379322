/*
 * The contract that each crash-reporting backend implements to receive calls forwarded by
 * CrashManager.
 */
package com.dalnevia.crashHandling

interface CrashPlatform {
    fun logCrash(exception: Exception)
    fun logMessage(message: String)
    fun logObject(value: Any, key: CrashEventToken)
}
