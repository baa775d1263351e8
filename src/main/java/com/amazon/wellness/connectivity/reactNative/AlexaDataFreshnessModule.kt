/*
 * Exposes a React Native method, registered under the name "AlexaDataFreshness", that records the
 * Alexa opt-in flag. Each call launches a coroutine on the background context and returns at once.
 * That coroutine waits for the shared store to become available, writes the flag, and then
 * resolves the JS promise.
 */
package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.connectivity.alexa.AlexaStateStore
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

const val ALEXA_DATA_FRESHNESS: String = "AlexaDataFreshness"

/**
 * React Native connectivity module
 */
class AlexaDataFreshnessModule(
    reactContext: ReactApplicationContext,
    private val alexaStateStoreDeferred: Deferred<AlexaStateStore>,
    private val backgroundCoroutineContext: CoroutineContext = Dispatchers.Default
) : ScopedReactModule(reactContext, backgroundCoroutineContext) {

    override fun getName() = ALEXA_DATA_FRESHNESS

    /**
     * Stores the Alexa opt in state
     * @param value the boolean state of alexa opt in state
     */
    @ReactMethod
    fun setAlexaOptInState(value: Boolean, promise: Promise): Job = launch(backgroundCoroutineContext) {
        AxleLog.debug(ALEXA_DATA_FRESHNESS, "Setting Alexa opt in state with value $value")
        // Suspends only this coroutine until the deferred store is ready, so the calling bridge
        // thread is not blocked.
        val alexaStateStore = alexaStateStoreDeferred.await()
        alexaStateStore.putAlexaOptInStatus(value)
        // Runs only after putAlexaOptInStatus returns, and the JS caller receives null as its
        // result.
        promise.resolve(null)
    }
}
