/*
 * Forwards each microphone AudioCapturePossible state update from one accessory to the event
 * emitter, logging when it arrives. Unlike the ongoing-state listener, onNext reads the state's
 * integer field, so the payload is an Int. onError only logs and emits nothing.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.StateOuterClass
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.toAccessoryId

private const val LOG_TAG = "ConnectivityListener"

const val MICROPHONE_AUDIO_CAPTURE_POSSIBLE_STATE_EVENT_TYPE = "MicrophoneAudioCapturePossibleStateEvent"

class MicrophoneAudioCapturePossibleStateListener
constructor(
    private val accessory: Accessory,
    private val eventEmitter: EventEmitter,
    private val logger: Logger,
) {

    fun onNext(microphoneState: StateOuterClass.State) {
        logger.info(
            LOG_TAG,
            "Received microphone AudioCapturePossible state from ${accessory.name}",
        )
        eventEmitter.emit(
            MicrophoneAudioCapturePossibleStateEventContext(
                payloadValue = microphoneState.integer,
                accessory = accessory.toAccessoryId(),
            ),
        )
    }

    fun onError(error: Throwable) {
        logger.error(LOG_TAG, "Error in microphone AudioCapturePossible state listener for ${accessory.name}", error)
    }

    // payloadType defaults to the possible-state type string, so every event from this listener
    // carries it along with the accessory id and the value.
    data class MicrophoneAudioCapturePossibleStateEventContext(
        val payloadType: String = MICROPHONE_AUDIO_CAPTURE_POSSIBLE_STATE_EVENT_TYPE,
        val payloadValue: Int,
        val accessory: AccessoryId,
    )
}
