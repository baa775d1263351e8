package com.amazon.wellness.playback.overlays.dataModel

/**
 * This enumerated type represents WRK-D Session status retrieved from Workout Manager.
 */

enum class WorkoutSessionStatus {
    NOT_STARTED,
    IN_PROGRESS,
    /**
     * Start and completion failures are separate states, not one shared failure.
     */
    FAILED_TO_START,
    COMPLETED,
    FAILED_TO_COMPLETE
}
