/*
 * Forwards the live fitness data and stop notifications of an accessory session to a Listener.
 * onSubscribe subscribes to both streams of the session's fitness repository and hands each
 * message to the suspending Listener in its own coroutine. It returns a function that disposes
 * both subscriptions, and the caller must invoke it to end delivery.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Fitness.LiveFitnessData
import com.amazon.alexa.accessory.protocol.Fitness.StopLiveFitnessData
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private const val LOG_TAG_SCOPE_PREFIX = "LiveFitnessData"

class LiveFitnessDataSubscriber(
    private val listener: Listener,
    logger: Logger,
) : Subscriber {

    interface Listener {
        suspend fun onLiveFitnessMessage(accessory: Accessory, data: LiveFitnessData)
        suspend fun onStopLiveFitnessMessage(accessory: Accessory, stopMessage: StopLiveFitnessData)
    }

    private val scopedLogger = ScopedLogger(logger, "ConnectivityListener", LOG_TAG_SCOPE_PREFIX)

    override fun onSubscribe(accessory: Accessory, session: AccessorySession): () -> Unit {
        val fitnessRepository = session.fitnessRepository

        val liveFitnessDataDisposable = fitnessRepository.observeLiveFitnessDataNotifications()
            .subscribe(
                {
                    // Each message starts a separate GlobalScope coroutine, so the Rx callback
                    // returns at once. Handlers for consecutive messages may run concurrently and
                    // are not cancelled when the subscription is disposed.
                    GlobalScope.launch {
                        listener.onLiveFitnessMessage(accessory, it)
                    }
                },
                {
                    // A terminal error ends only this stream, because the stop stream has its own
                    // subscription.
                    scopedLogger.error("Encountered terminal error listening for data from ${accessory.name}", it)
                },
            )

        val stopLiveFitnessDataDisposable = fitnessRepository.observeStopLiveFitnessDataNotifications()
            .subscribe(
                {
                    GlobalScope.launch {
                        listener.onStopLiveFitnessMessage(accessory, it)
                    }
                },
                {
                    scopedLogger.error("Encountered terminal error listening for stop from ${accessory.name}", it)
                },
            )

        scopedLogger.info("Subscribed to live fitness data notifications from ${accessory.name}")

        // Calling the returned function more than once calls dispose on both subscriptions again
        // and logs again.
        return {
            liveFitnessDataDisposable.dispose()
            stopLiveFitnessDataDisposable.dispose()
            scopedLogger.info("Unsubscribed from live fitness data notifications from ${accessory.name}")
        }
    }
}
