/*
 * Runs the setup request asynchronously, stores a successful body in InMemoryDataStore and then
 * notifies the optional callback. A non-2xx response reaches the callback as onFailure with a null
 * throwable and leaves the store untouched. Transport failures are forwarded and logged.
 */
package com.dalnevia.data

import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.models.SetupResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnboardingBulkImporter {
    companion object {
        fun fetchSetup(callback: Callback<SetupResponse>?, setupCall: Call<SetupResponse>) {
            setupCall.enqueue(object : Callback<SetupResponse?> {
                override fun onResponse(call: Call<SetupResponse?>, response: Response<SetupResponse?>) {
                    if (response.isSuccessful()) {
                        val data = response.body()
                        // The store is updated before the callback runs, so the callback can read
                        // the new setup data.
                        InMemoryDataStore.shared().update(data)
                        CrashManager.sharedCrashManager.logMessage("Setup bulk successful")
                    } else {
                        callback?.onFailure(call, null)
                        return
                    }

                    callback?.onResponse(call, response)
                }

                override fun onFailure(call: Call<SetupResponse?>, throwable: Throwable) {
                    if (callback != null) {
                        callback.onFailure(call, throwable)
                        CrashManager.sharedCrashManager.logMessage("Setup bulk unsuccessful")
                    }
                }
            })
        }
    }
}
