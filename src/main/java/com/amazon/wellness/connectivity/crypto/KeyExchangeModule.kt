/*
 * Exposes a React Native module named "KeyExchange" that lets JavaScript ask for the key
 * availability state of a connected accessory. While the module is alive, it also lets the
 * subscriber push state changes through an event emitter. The module attaches the emitter in
 * initialize and detaches it in onCatalystInstanceDestroy. A query turns the incoming map into an
 * accessory and looks up the matching active session on the main context. It then reads that
 * session's latest key availability state and returns it to the promise as a string.
 */
package com.amazon.wellness.connectivity.crypto

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.repositories.crypto.KeyAvailabilityState
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.providers.latestValueOr
import com.amazon.wellness.connectivity.reactNative.toAccessory
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class KeyExchangeModule(
    reactContext: ReactApplicationContext,
    private val keyAvailabilityStateSubscriber: KeyAvailabilityStateSubscriber,
    internal val accessories: Accessories,
    logger: Logger,
    backgroundCoroutineContext: CoroutineContext = Dispatchers.Default,
    internal val mainCoroutineContext: CoroutineContext = Dispatchers.Main
) : ScopedReactModule(reactContext, backgroundCoroutineContext) {

    /**
     * Adds the KeyExchange tag and this module's name to each message logged through the given
     * logger.
     */
    internal val logger = ScopedLogger(logger, KEY_EXCHANGE_LOG_TAG, "KeyExchangeModule")
    private val eventEmitter = KeyExchangeReactEventEmitter(reactContext)

    override fun initialize() {
        // The emitter is attached before super.initialize, and it is detached again in
        // onCatalystInstanceDestroy.
        keyAvailabilityStateSubscriber.attachEventEmitter(eventEmitter)
        super.initialize()
    }

    override fun onCatalystInstanceDestroy() {
        keyAvailabilityStateSubscriber.detachEventEmitter()
        super.onCatalystInstanceDestroy()
    }

    @ReactMethod
    fun queryKeyAvailabilityState(accessoryMap: ReadableMap, promise: Promise): Job = asyncPromise(promise, coroutineContext) {

        logger.debug("Querying key availability state for ${accessoryRedactedName()}")
        // Only IllegalArgumentException from parsing is mapped to INVALID_INPUT_EXCEPTION, and any
        // other exception propagates unchanged.
        val inputAccessory = try {
            accessoryMap.toAccessory()
        } catch (e: IllegalArgumentException) {
            logger.error("Error parsing ${accessoryRedactedName()}", e)
            throw PromiseException(INVALID_INPUT_EXCEPTION, e)
        }

        // activeSessions is read on mainCoroutineContext. Sessions match by accessory address
        // alone, and the first match wins. If no session matches, the rejection is thrown inside
        // withContext and ends the query.
        val existingSession = withContext(mainCoroutineContext) {
            accessories.activeSessions.firstOrNull { session ->
                session.accessory.address == inputAccessory.address
            }
                ?: throw PromiseRejection(
                    INVALID_INPUT_EXCEPTION,
                    "No active session available for provided accessory ${inputAccessory.name}"
                )
        }

        // latestValueOr receives KEY_NECESSITY_UNKNOWN as the fallback value for this state query.
        val keyAvailabilityState = existingSession.keyExchangeRepository
            .queryKeyAvailabilityState()
            .latestValueOr(KeyAvailabilityState.KEY_NECESSITY_UNKNOWN)

        logger.info("Returning key availability state of $keyAvailabilityState for " +
                    inputAccessory.name)
        keyAvailabilityState.serializeForReact()
    }

    /**
     * JavaScript finds this module under the name "KeyExchange".
     */
    override fun getName() = "KeyExchange"

    companion object {
        /**
         * This code is shared by parse failures and by queries for an accessory that has no active
         * session.
         */
        const val INVALID_INPUT_EXCEPTION = "InvalidInputException"
    }
}
