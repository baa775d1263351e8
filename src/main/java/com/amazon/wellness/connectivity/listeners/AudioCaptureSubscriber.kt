/*
 * Watches two microphone audio-capture state features on a connected accessory and sends their
 * updates to listeners that are built with the event emitter and logger. onSubscribe opens one
 * state-repository subscription per feature, and each subscription feeds its own listener's onNext
 * and onError. It returns a closure that disposes both subscriptions. The caller must keep that
 * closure and call it to stop the updates.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.repositories.state.StateFeature
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.reactNative.EventEmitter

/**
 * These are the state feature ids passed to StateFeature.from, and each one chooses which
 * accessory state the repository query streams.
 */
private const val AUDIO_CAPTURE_ONGOING = 1360
private const val AUDIO_CAPTURE_POSSIBLE = 1361

class AudioCaptureSubscriber(
    private val eventEmitter: EventEmitter,
    private val logger: Logger,
) :
    Subscriber {
    private val scopedLogger = ScopedLogger(logger, "ConnectivityListener", "AudioCapture")

    override fun onSubscribe(accessory: Accessory, session: AccessorySession): () -> Unit {
        val stateRepository = session.stateRepository

        val audioCaptureStateStateListener =
            MicrophoneAudioCapturePossibleStateListener(accessory, eventEmitter, logger)

        // This is a separate subscription from the ongoing-capture one below, so an error on one
        // stream does not end the other.
        val microphoneAudioCapturePossibleDisposable =
            stateRepository.query(StateFeature.from(AUDIO_CAPTURE_POSSIBLE))
                .subscribe(
                    audioCaptureStateStateListener::onNext,
                    audioCaptureStateStateListener::onError
                )

        scopedLogger.info("Subscribed to microphone AudioCapturePossible state from ${accessory.name}")

        val audioCaptureOngoingStateListener =
            MicrophoneAudioCaptureOngoingStateListener(accessory, eventEmitter, logger)

        val audioCaptureOngoingDisposable =
            stateRepository.query(StateFeature.from(AUDIO_CAPTURE_ONGOING))
                .subscribe(
                    audioCaptureOngoingStateListener::onNext,
                    audioCaptureOngoingStateListener::onError
                )

        scopedLogger.info("Subscribed to microphone AudioCaptureOngoing state from ${accessory.name}")

        // The closure disposes both subscriptions in the order they were opened and logs after
        // each one.
        return {
            microphoneAudioCapturePossibleDisposable.dispose()
            scopedLogger.info("Unsubscribed to microphone AudioCapturePossible state from ${accessory.name}")

            audioCaptureOngoingDisposable.dispose()
            scopedLogger.info("Unsubscribed to microphone AudioCaptureOngoing state from ${accessory.name}")
        }
    }
}
