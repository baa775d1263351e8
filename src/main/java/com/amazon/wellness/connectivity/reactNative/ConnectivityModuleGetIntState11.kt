package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.protocol.StateOuterClass
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.observers.DisposableSingleObserver

// Resolves the promise with the integer value of the queried state
internal class ConnectivityModuleGetIntState11(
    private val promise: Promise,
    private val logInfo: String,
) : DisposableSingleObserver<StateOuterClass.State>() {
    /**
     * Every query path disposes itself after settling the promise once, so later emissions cannot
     * resolve it again.
     */
    override fun onSuccess(state: StateOuterClass.State) {
        AxleLog.debug("BluetoothConnectivity", "Completed $logInfo")
        // Only the integer field is read, whatever type the queried feature actually holds.
        promise.resolve(state.integer)
        dispose()
    }

    override fun onError(e: Throwable) {
        AxleLog.error("BluetoothConnectivity", "Failed $logInfo", e)
        promise.reject(e)
        dispose()
    }
}
