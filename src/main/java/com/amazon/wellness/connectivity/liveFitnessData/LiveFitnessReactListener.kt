/*
 * Turns live fitness callbacks into events for the React Native side. Each data message becomes a
 * LiveFitnessDataEventContext holding the raw payload bytes as Base64 text, and each stop becomes
 * a StopLiveFitnessDataEventContext holding the ended categories as text. Both are tagged with the
 * accessory's id and sent through the shared EventEmitter.
 */
package com.amazon.wellness.connectivity.liveFitnessData

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Fitness.LiveFitnessData
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.toAccessoryId
import com.amazon.wellness.io.format.abs.BiometricDataPoint
import com.amazonaws.util.Base64
import java.nio.charset.StandardCharsets

private const val LOG_TAG = "ConnectivityListener"
const val LIVE_FITNESS_DATA_EVENT_TYPE = "LiveFitnessDataEvent"
const val STOP_LIVE_FITNESS_DATA_EVENT_TYPE = "StopLiveFitnessDataEvent"

class LiveFitnessReactListener(private val logger: Logger,
                               private val eventEmitter: EventEmitter) {

    var liveFitnessDataListener: LiveFitnessDataListener = object : LiveFitnessDataListener {
        override fun onLiveFitnessData(accessory: Accessory, data: LiveFitnessData) {
            logger.debug(LOG_TAG, "Received Live Fitness Message: $data")
            // Base64 output is plain ASCII, so decoding it as UTF-8 gives the encoded text
            // unchanged.
            eventEmitter.emit(
                LiveFitnessDataEventContext(
                    payloadValue = String(Base64.encode(data.data.toByteArray()), StandardCharsets.UTF_8),
                    accessory = accessory.toAccessoryId()
                )
            )
        }

        override fun onStopLiveFitnessData(accessory: Accessory, categories: Set<BiometricDataPoint.ValueCase>) {
            logger.debug(LOG_TAG, "Received Stop Live Fitness Message for categories: ${categories.joinToString(
                prefix = "{", postfix = "}")}")
            // The payload is the set's toString, in square brackets such as [A, B], while the log
            // above wraps the same categories in braces.
            eventEmitter.emit(
                StopLiveFitnessDataEventContext(
                    payloadValue = categories.toString(),
                    accessory = accessory.toAccessoryId()
                )
            )
        }

    }

    /**
     * payloadType defaults to the event type constant, which is what tells the two event kinds
     * apart.
     */
    data class LiveFitnessDataEventContext(
        val payloadType: String? = LIVE_FITNESS_DATA_EVENT_TYPE,
        val payloadValue: String?,
        val accessory: AccessoryId?
    )

    data class StopLiveFitnessDataEventContext(
        val payloadType: String? = STOP_LIVE_FITNESS_DATA_EVENT_TYPE,
        val payloadValue: String?,
        val accessory: AccessoryId?
    )
}
