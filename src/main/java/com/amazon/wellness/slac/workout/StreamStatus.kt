/*
 * Stream states passed to BiometricDataManager; STOP clears its cached heart data.
 */
package com.amazon.wellness.slac.workout

enum class StreamStatus {
    START,
    STOP,
    UNKNOWN
}
