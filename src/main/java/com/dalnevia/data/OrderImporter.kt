/*
 * Fetches orders asynchronously. On a 2xx response it stores them in InMemoryDataStore, calls the
 * callback and then sends a local "ordersFetched" broadcast. On an error status or a transport
 * failure the callback still gets onComplete, so it cannot tell success from failure. Only
 * listeners of the broadcast learn that new data arrived.
 */
package com.dalnevia.data

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalnevia.Application
import com.dalnevia.crashHandling.CrashManager
import com.dalnevia.models.Order
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderImporter {
    companion object {

        fun importOrderData(callback: CompletionCallback?, orderCall: Call<List<Order>>) {
            orderCall.enqueue(object : Callback<List<Order>?> {
                override fun onResponse(call: Call<List<Order>?>, response: Response<List<Order>?>) {
                    if (response.isSuccessful()) {
                        val data = response.body()
                        InMemoryDataStore.shared().update(data)
                        CrashManager.sharedCrashManager.logMessage("PrepareNow order fetch successful")
                        callback?.onComplete()
                        val localIntent = Intent("ordersFetched")
                        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcast(localIntent)
                        // Returning here keeps the success path from also running the error
                        // logging below.
                        return
                    }
                    callback?.onComplete()
                    // Logs the HTTP status; for example, a 500 response logs "PrepareNow response
                    // unsuccessful: 500".
                    CrashManager.sharedCrashManager.logMessage("PrepareNow response unsuccessful: ${response.code()}")
                }

                override fun onFailure(call: Call<List<Order>?>, throwable: Throwable) {
                    callback?.onComplete()
                    CrashManager.sharedCrashManager.logMessage("PrepareNow order fetch unsuccessful")
                }
            })
        }
    }
}
