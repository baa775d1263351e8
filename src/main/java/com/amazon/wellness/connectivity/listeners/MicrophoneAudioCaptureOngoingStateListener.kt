/*
 * Forwards each microphone AudioCaptureOngoing state update from one accessory to the event
 * emitter as a typed event, logging when it arrives. onNext reads the state's boolean field and
 * pairs it with the accessory's id. onError only logs, so no event is sent on failure.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.StateOuterClass
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.toAccessoryId

private const val LOG_TAG = "ConnectivityListener"

const val MICROPHONE_AUDIO_CAPTURE_ONGOING_STATE_EVENT_TYPE = "MicrophoneAudioCaptureOngoingStateEvent"

class MicrophoneAudioCaptureOngoingStateListener
constructor(
    private val accessory: Accessory,
    private val eventEmitter: EventEmitter,
    private val logger: Logger,
) {

    fun onNext(microphoneState: StateOuterClass.State) {
        logger.info(
            LOG_TAG,
            "Received microphone AudioCaptureOngoing state from ${accessory.name}",
        )
        eventEmitter.emit(
            MicrophoneAudioCaptureOngoingStateEventContext(
                payloadValue = microphoneState.boolean,
                accessory = accessory.toAccessoryId(),
            ),
        )
    }

    fun onError(error: Throwable) {
        logger.error(LOG_TAG, "Error in microphone AudioCaptureOngoing state listener for ${accessory.name}", error)
    }

    // The payloadType default tags every event with the ongoing-state type string, so receivers
    // can tell it apart from the possible-state event.
    data class MicrophoneAudioCaptureOngoingStateEventContext(
        val payloadType: String = MICROPHONE_AUDIO_CAPTURE_ONGOING_STATE_EVENT_TYPE,
        val payloadValue: Boolean,
        val accessory: AccessoryId,
    )
}
