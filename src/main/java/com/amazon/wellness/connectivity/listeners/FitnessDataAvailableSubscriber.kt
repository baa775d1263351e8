/*
 * Wires one accessory session's fitness-data-available notifications to a new
 * FitnessDataAvailableEventListener for that accessory. The listener's onNext and onError become
 * the subscription callbacks. The returned Cancel disposes exactly that subscription and logs the
 * change.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.GetFitnessDataHandler
import com.amazon.wellness.connectivity.reactNative.EventEmitter

private const val LOG_TAG_SCOPE_PREFIX = "FitnessData"

/**
 * Observes the Observable subscription for fitness data available notifications.
 */
class FitnessDataAvailableSubscriber(
    private val getFitnessDataHandler: GetFitnessDataHandler,
    private val eventEmitter: EventEmitter,
    private val logger: Logger,
) : Subscriber {
    private val scopedLogger = ScopedLogger(logger, "ConnectivityListener", LOG_TAG_SCOPE_PREFIX)
    override fun onSubscribe(accessory: Accessory, session: AccessorySession): Cancel {
        // No coroutineContext is passed, so the listener's fitness-data fetches run on
        // Dispatchers.Default.
        val fitnessDataAvailableEventListener = FitnessDataAvailableEventListener(
            accessory = accessory,
            getFitnessDataHandler = getFitnessDataHandler,
            eventEmitter = eventEmitter,
            logger = logger
        )
        // A stream error goes to onError, which only logs. The stream then ends, and no more
        // notifications arrive until onSubscribe runs again.
        val disposable = session.fitnessRepository.observeFitnessDataAvailableNotifications()
            .subscribe(fitnessDataAvailableEventListener::onNext, fitnessDataAvailableEventListener::onError)

        scopedLogger.info(
            "Subscribed to fitness data available notifications from ${accessory.name}"
        )
        // Each call returns its own closure over this disposable, so one accessory can be
        // unsubscribed without touching the others.
        return {
            disposable.dispose()
            scopedLogger.info(
                "Unsubscribed from fitness data available notifications from ${accessory.name}"
            )
        }
    }
}
