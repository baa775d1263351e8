package com.amazon.wellness.slac.liveWorkout

/**
 * Message used to start a SLAC-initiated workout.
 *
 * @param bridgeRequestID Used to indicate the request.
 * @param activitySessionOrigin Used to indicate the origin of the activity.
 * @param activityType Used to indicate the type of activity.
 * @param contentID Identifies the workout content.
 * @property eventType The type of event. For the start message, it's always START.
 */
data class SlacLiveWorkoutStartMessage(
    val bridgeRequestID: String?,
    val activitySessionOrigin: String?,
    val activityType: String?,
    val contentID: String?,
) {
    /**
     * Set in the body, not the constructor, so it is left out of equals, hashCode, toString and
     * copy.
     */
    val eventType = LiveWorkoutEventType.START
}
