/*
 * Two possible outcomes of saving a session: success or failure.
 */
package com.amazon.wellness.slac.liveWorkout

enum class SessionSavedState {
    SUCCESS,

    FAILURE,
}
