/*
 * Reacts to fitness-data-available notifications for one accessory. Each notification starts a
 * background fetch of all fitness data and emits a FitnessDataAvailableEventContext that names the
 * accessory. onNext and onError are meant as the two callbacks of a stream subscription, and
 * onError only logs.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.repositories.fitness.FitnessDataAvailableNotification
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.fitnessData.GetFitnessDataHandler
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.toAccessoryId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Public so code outside this file can match the payloadType of the emitted events.
 */
const val FITNESS_DATA_AVAILABLE_EVENT_TYPE = "FitnessDataAvailableEvent"

private const val LOG_TAG = "ConnectivityListener"

/**
 * Listens to fitness data available notifications, fetches the fitness data and emits an event.
 */
class FitnessDataAvailableEventListener(
    private val accessory: Accessory,
    private val getFitnessDataHandler: GetFitnessDataHandler,
    private val eventEmitter: EventEmitter,
    private val logger: Logger,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) {
    fun onNext(fitnessDataAvailableNotification: FitnessDataAvailableNotification) {
        logger.info(
            LOG_TAG,
            "Received fitness data available notification from ${accessory.name}"
        )
        // The fetch runs on GlobalScope, so it is not tied to this listener's lifetime. launch
        // returns at once, so the event below is emitted without waiting for the fetch.
        // coroutineContext, which defaults to Dispatchers.Default, picks the threads the fetch
        // runs on.
        GlobalScope.launch(coroutineContext) {
            getFitnessDataHandler.getAllFitnessData(accessory, false, null)
        }
        val fitnessDataAvailableEventContext = FitnessDataAvailableEventContext(
            accessory = accessory.toAccessoryId()
        )
        // The emitted context holds only the payload type and the accessory id; it carries no
        // fitness data.
        eventEmitter.emit(fitnessDataAvailableEventContext)
    }

    /**
     * Nothing is retried here, so after an error no more notifications reach this listener from
     * that subscription.
     */
    fun onError(throwable: Throwable) {
        logger.error(
            LOG_TAG,
            "Error in fitness data available notification listener for ${accessory.name}",
            throwable
        )
    }

    /**
     * payloadType defaults to FITNESS_DATA_AVAILABLE_EVENT_TYPE, so each context built in onNext
     * carries that string.
     */
    data class FitnessDataAvailableEventContext(
        val payloadType: String? = FITNESS_DATA_AVAILABLE_EVENT_TYPE,
        val accessory: AccessoryId?
    )
}
