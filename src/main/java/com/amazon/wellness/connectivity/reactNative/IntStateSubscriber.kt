package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.protocol.StateOuterClass.State
import com.amazon.alexa.accessory.protocol.StateOuterClass.State.ValueCase
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.subscribers.DisposableSubscriber

/**
 * Settles the promise from the first integer state, then stops listening.
 */
internal class IntStateSubscriber(
    private val module: ConnectivityModule,
    private val promise: Promise,
    private val controlMessageInfo: String,
) : DisposableSubscriber<State>() {
    override fun onNext(s: State) {
        if (s.valueCase == ValueCase.INTEGER) {
            AxleLog.debug("BluetoothConnectivity", "Successfully completed $controlMessageInfo retrieved value: ${s.integer}")
            promise.resolve(s.integer)
        } else {
            // A non-integer value rejects, with the boolean field included for context.
            promise.reject(
                Exception("Returned object ${s.valueCase} ${s.boolean} is not Integer - $controlMessageInfo"),
            )
        }
        dispose()
    }

    override fun onError(t: Throwable) {
        // Cleanup and rejection are handed to the module, which is also given this subscriber.
        module.cleanupFailedStateMessageWithRejectThrowable(
            controlMessageInfo,
            promise,
            this,
            t,
        )
    }

    /**
     * Completion without a value leaves the promise unsettled.
     */
    override fun onComplete() {
        dispose()
    }
}
