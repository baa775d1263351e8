package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Sends CompleteSetup and always resolves the promise with a Boolean, never rejecting it.
 */
internal class ConnectivityModuleSendCompleteSetup1(
    private val module: ConnectivityModule,
    private val setupCode: Double,
    private val accessoryId: ReadableMap,
    private val promise: Promise,
) {
    
    suspend fun run() {
        AxleLog.debug(
            "BluetoothConnectivity",
            "sendCompleteSetup for Accessory with code $setupCode",
        )

        val accessorySession: AccessorySession? =
            module.getAccessorySession(accessoryId).await()

        if (accessorySession != null) {

            // we will have an onNext and onError
            var disposable: Disposable? = null
            // The flag is true for any nonzero code; for example 0.0 sends false and 3.0 sends
            // true.
            disposable = accessorySession.deviceRepository
                .requestCompleteSetup((setupCode != 0.0))
                .timeout(5, TimeUnit.SECONDS)
                .subscribe(
                    { errorCode ->
                        AxleLog.debug(
                            "BluetoothConnectivity",
                            "Successfully sent CompleteSetup message to Accessory and " +
                                "received error code $errorCode",
                        )
                        // Only SUCCESS counts as true; any other device error code resolves false,
                        // not a rejection.
                        promise.resolve(errorCode == Common.ErrorCode.SUCCESS)
                        // The null check covers a callback that fires before the subscription is
                        // assigned; that subscription then goes undisposed.
                        disposable?.dispose()
                    },
                    { e: Throwable? ->
                        AxleLog.error(
                            "BluetoothConnectivity",
                            "Failed to send CompleteSetup message to Accessory",
                            e,
                        )
                        // Errors, timeouts included, resolve false so the caller sees one outcome
                        // shape.
                        promise.resolve(false)
                        disposable?.dispose()
                    },
                )
        } else {
            module.logErrorAccessorySessionNotFound(accessoryId)
            // A missing session also resolves false rather than rejecting.
            promise.resolve(false)
        }
    }
}
