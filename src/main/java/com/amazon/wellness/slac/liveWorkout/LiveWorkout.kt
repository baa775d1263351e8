/*
 * Models one live workout session and builds it from a React Native map, returning null instead of
 * a partial object when a required field is absent or cannot be turned into its typed value.
 * workoutState and versionSequenceNumber are mutable, so an instance can be updated as the session
 * moves on.
 */
package com.amazon.wellness.slac.liveWorkout

import com.amazon.wellness.slac.ActivityLiveWorkoutSessionSubtype
import com.amazon.wellness.slac.ActivityWorkoutSessionOrigin
import com.facebook.react.bridge.ReadableMap

data class LiveWorkout(
    val workoutSessionID: String,
    val activityType: ActivityLiveWorkoutSessionSubtype,
    val activitySessionOrigin: ActivityWorkoutSessionOrigin,
    val contentID: String? = null,
    var workoutState: LiveWorkoutSessionState = LiveWorkoutSessionState.NOT_STARTED,
    var versionSequenceNumber: String = "0"
) {
    companion object {

        /**
         * Reads the raw strings, converts the three typed fields, and builds the workout only when
         * session ID, subtype, origin, state and version are all non-null; contentID stays
         * optional and may be null.
         */
        fun from(liveWorkout: ReadableMap): LiveWorkout? {
            return if (isLiveWorkoutValid(liveWorkout)) {
                val workoutSessionID = liveWorkout.getString("sessionID")
                val activityType = liveWorkout.getString("activityType")
                val activitySessionOrigin = liveWorkout.getString("activitySessionOrigin")
                val contentID = liveWorkout.getString("contentID")
                val workoutState = liveWorkout.getString("sessionState")
                val versionSequenceNumber = liveWorkout.getString("versionSequenceNumber")
                // The safe calls keep a missing string away from the mappers, so the typed value
                // simply stays null.
                val activitySubtype = activityType?.let { mapStringToActivityWorkoutSessionSubtype(it) }
                val sessionOrigin = activitySessionOrigin?.let { mapStringToActivitySessionOrigin(it) }
                val sessionState = workoutState?.let { mapStringToWorkoutState(it) }

                if (workoutSessionID != null &&
                    activitySubtype != null &&
                    sessionOrigin != null &&
                    sessionState != null &&
                    versionSequenceNumber != null
                ) {
                    return LiveWorkout(
                        workoutSessionID,
                        activitySubtype,
                        sessionOrigin,
                        contentID,
                        sessionState,
                        versionSequenceNumber
                    )
                } else {
                    null
                }
            } else {
                null
            }
        }

        /**
         * Only sessionID and activitySessionOrigin are checked here; every other required field is
         * screened by the null checks in from.
         */
        fun isLiveWorkoutValid(liveWorkout: ReadableMap): Boolean =
            liveWorkout.hasKey("sessionID") && liveWorkout.hasKey("activitySessionOrigin")
    }
}
