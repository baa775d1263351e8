package com.amazon.wellness.connectivity.reactNative

import android.util.Base64
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit

internal suspend fun ConnectivityModule.getFitnessData(
    continuationToken: String?,
    accessoryId: ReadableMap,
    promise: Promise,
) {
    AxleLog.debug("BluetoothConnectivity", "getFitnessData for Accessory with continuation token $continuationToken")
    val session = getAccessorySession(accessoryId).await()
    if (session != null) {
        // A null token requests data from the start; a non-null one must be Base64 text.
        val continuationTokenBytes = continuationToken?.let { Base64.decode(it, Base64.DEFAULT) }
        var disposable: Disposable? = null
        // The handle is captured by doFinally, which runs after the subscribe call assigns it.
        disposable = session.fitnessRepository
            .getFitnessData(continuationTokenBytes)
            .doFinally {
                disposable?.dispose()
            }
            .timeout(5, TimeUnit.SECONDS)
            .subscribe(
                { fitnessDataSource ->
                    val worker = Schedulers.io().createWorker()
                    // Reading the data source runs on an IO worker, off the thread that delivered
                    // it.
                    worker.schedule {
                        try {
                            val fitnessData = context(fitnessDataSource)

                            AxleLog.debug(
                                "BluetoothConnectivity",
                                "Received fitness data from Accessory",
                            )

                            promise.resolve(serialize(objectMapper, fitnessData))
                        } catch (e: IOException) {
                            AxleLog.error("BluetoothConnectivity", "Failed to read fitness data from Accessory", e)
                            promise.reject(e)
                        } finally {
                            // The worker is single use and is released whether the read succeeded
                            // or failed.
                            worker.dispose()
                        }
                    }
                },
                { error ->
                    AxleLog.error("BluetoothConnectivity", "Failed to get fitness data from Accessory", error)
                    promise.reject(error)
                },
            )
    } else {
        rejectPromiseAccessorySessionNotFound(promise, accessoryId)
    }
}
