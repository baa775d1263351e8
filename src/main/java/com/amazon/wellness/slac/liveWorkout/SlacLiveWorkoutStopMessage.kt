package com.amazon.wellness.slac.liveWorkout

/**
 * Message used to stop a SLAC-initiated workout.
 *
 * @param bridgeRequestID Used to indicate the request.
 * @param sessionID Used to indicate which session is being stopped.
 * @param versionSequenceNumber Used to indicate the revision of the data.
 * @param waitForFinalSummary Used to indicate if the final summary should be awaited.
 * @property eventType The type of event. For the stop message, it's always STOP.
 */
data class SlacLiveWorkoutStopMessage(
    val bridgeRequestID: String?,
    val sessionID: String?,
    val versionSequenceNumber: String?,
    val waitForFinalSummary: Boolean?,
) {
    /**
     * Set in the body like the start message's eventType, so it plays no part in equality or copy.
     */
    val eventType: LiveWorkoutEventType = LiveWorkoutEventType.STOP
}
