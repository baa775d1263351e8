package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.protocol.StateOuterClass.State
import com.amazon.alexa.accessory.protocol.StateOuterClass.State.ValueCase
import com.amazon.alexa.accessory.repositories.state.StateFeature
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import io.reactivex.rxjava3.subscribers.DisposableSubscriber

/**
 * Queries the Accessory for a Boolean state, sending the result to promise.
 */
internal suspend fun ConnectivityModule.getBooleanState(
    feature: String,
    promise: Promise,
    accessoryId: ReadableMap,
) {
    val stateFeatureName = feature
    val controlMessageInfo = "getBooleanState for Accessory with feature $stateFeatureName"
    AxleLog.debug("BluetoothConnectivity", "Validating input for $controlMessageInfo")
    // Each helper settles the promise itself on failure, so returning here leaves nothing pending.
    val stateFeature = convertStringToIntOrFailPromise(stateFeatureName, promise) ?: return
    val session = getSessionFromAccessoryId(accessoryId, promise) ?: return
    val stateFeatureEnum = StateFeature.from(stateFeature)
    AxleLog.debug("BluetoothConnectivity", "Performing $controlMessageInfo")
    session
        .stateRepository
        .query(stateFeatureEnum)
        .subscribeWith(
            object : DisposableSubscriber<State>() {
                override fun onNext(s: State) {
                    // Only a boolean value resolves; any other value case rejects with the integer
                    // field shown for context.
                    if (s.valueCase == ValueCase.BOOLEAN) {
                        AxleLog.debug(
                            "BluetoothConnectivity",
                            "Successfully completed $controlMessageInfo retrieved value: ${s.boolean}",
                        )
                        promise.resolve(s.`boolean`)
                    } else {
                        promise.reject(
                            Exception(
                                "Returned object ${s.valueCase} ${s.integer} is not boolean - $controlMessageInfo",
                            ),
                        )
                    }
                    // The first emitted state settles the promise, so the subscription is dropped
                    // to ignore later updates.
                    dispose()
                }

                override fun onError(t: Throwable) {
                    AxleLog.error("BluetoothConnectivity", "Failed to query boolean state for Accessory with feature $stateFeatureName", t)
                    promise.reject(t)
                    dispose()
                }

                // Completion without a value leaves the promise unsettled.
                override fun onComplete() {
                    dispose()
                }
            },
        )
}
