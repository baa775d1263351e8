/*
 * Forwards an accessory's key availability state updates to an emitter that can be attached or
 * detached at any time, with updates logged and dropped while none is attached. Setup runs
 * asynchronously on the given context, and the returned teardown waits for that setup before
 * disposing the subscription.
 */
package com.amazon.wellness.connectivity.crypto

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.Subscriber
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class KeyAvailabilityStateSubscriber(logger: Logger, private val coroutineContext: CoroutineContext = Dispatchers.Default) : Subscriber {

    private val logger = ScopedLogger(logger, "KeyExchange", KeyAvailabilityStateSubscriber::class.java.simpleName)
    private var eventEmitter: KeyExchangeReactEventEmitter? = null

    fun attachEventEmitter(eventEmitter: KeyExchangeReactEventEmitter?) {
        this.eventEmitter = eventEmitter
    }

    fun detachEventEmitter() {
        eventEmitter = null
    }

    override fun onSubscribe(accessory: Accessory, session: AccessorySession): () -> Unit {
        // The Deferred's result is the teardown lambda, so the function returned below can await
        // it.
        val disposer = GlobalScope.async(coroutineContext) {
            logger.info("Subscribing for KeyAvailabilityState updates from " + accessory.name)
            val disposable = session.keyExchangeRepository.queryKeyAvailabilityState().subscribe(
                {
                    // The emitter is copied to a local so that a concurrent detach between the
                    // null check and the emit cannot null it.
                    val emitter = eventEmitter
                    if (emitter != null) {
                        logger.info("Emitting state " + it + " for accessory " + accessory.name)
                        emitter.emitKeyAvailabilityStateUpdate(accessory, it)
                    } else {
                        logger.warn("Not emitting KeyAvailabilityState update since event emitter was not provided")
                    }
                }, { error ->
                    logger.error("Error querying for KeyAvailabilityState for " + accessory.name, error)
                }
            )

            // This is returned rather than run here, so disposal happens only when the caller
            // invokes the teardown.
            return@async {
                disposable.dispose()
                logger.info("Unsubscribed from KeyAvailabilityState updates from " + accessory.name)
            }
        }

        // Unsubscribing waits until the subscription above has been set up
        return {
            // The await is launched rather than run inline because the returned teardown is a
            // plain, non-suspending function.
            GlobalScope.launch(coroutineContext) {
                disposer.await().invoke()
            }
        }
    }
}
