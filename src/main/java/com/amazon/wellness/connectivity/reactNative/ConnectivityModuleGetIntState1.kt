package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.repositories.state.StateFeature
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

internal class ConnectivityModuleGetIntState1(
    private val module: ConnectivityModule,
    private val feature: String,
    private val promise: Promise,
    private val accessoryId: ReadableMap,
) {

    suspend fun run() {
        val logInfo = "getIntState for Accessory with feature $feature"

        AxleLog.debug("BluetoothConnectivity", "Validating input for $logInfo")
        // A feature string that is not an integer ends the call here; the helper has already
        // settled the promise, so nothing else touches it.
        val featureInt = module.convertStringToIntOrFailPromise(feature, promise) ?: return

        val accessorySession = module.getSessionFromAccessoryId(accessoryId, promise)

        // A null session means the helper has already handled the promise, so this branch does
        // nothing more.
        if (accessorySession != null) {
            val stateFeature: StateFeature = StateFeature.from(featureInt)
            AxleLog.debug("BluetoothConnectivity", "Performing $logInfo")
            accessorySession.stateRepository.query(stateFeature).subscribeWith(
                ConnectivityModuleGetIntState11(promise, logInfo)
            )
        }
    }
}
