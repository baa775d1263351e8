/*
 * Forwards live workout start and stop requests to the JavaScript side through the delegating
 * emitter. Both go out under the one event name SlacLiveWorkoutEvent, so the receiver tells them
 * apart by the message type, and each carries the caller's bridgeRequestID.
 */
package com.amazon.wellness.slac.liveWorkout

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.slac.ActivityLiveWorkoutSessionSubtype
import com.amazon.wellness.slac.ActivityWorkoutSessionOrigin
import com.amazon.wellness.slac.reactNative.DelegatingEventEmitter

class LiveWorkoutEmitter(private val emitter : DelegatingEventEmitter) {
    /**
     * The typed arguments are flattened to strings before sending: the origin's value and the
     * subtype's upper camel case name.
     */
    fun emitStartLiveWorkoutEvent(
        bridgeRequestID: String,
        activitySessionOrigin: ActivityWorkoutSessionOrigin,
        activityType: ActivityLiveWorkoutSessionSubtype,
        contentID: String?
    ) {
        AxleLog.info("SLAC", "emitStartLiveWorkoutEvent emit with bridgeRequestID $bridgeRequestID")
        emitter.emit(
            "SlacLiveWorkoutEvent",
            SlacLiveWorkoutStartMessage(
                bridgeRequestID,
                activitySessionOrigin.value,
                activityType.upperCamelCaseName,
                contentID
            )
        )
    }

    /**
     * versionSequenceNumber and waitForFinalSummary are passed through exactly as given, null
     * included.
     */
    fun emitEndLiveWorkoutEvent(
        bridgeRequestID: String,
        sessionID: String,
        versionSequenceNumber: String?,
        waitForFinalSummary: Boolean?
    ) {
        AxleLog.info("SLAC", "emitStopLiveWorkoutEvent emit with bridgeRequestID $bridgeRequestID")
        emitter.emit(
            "SlacLiveWorkoutEvent",
            SlacLiveWorkoutStopMessage(
                bridgeRequestID,
                sessionID,
                versionSequenceNumber,
                waitForFinalSummary
            )
        )
    }
}
