/*
 * Coarse heart-rate intensity levels for a live workout, with UNKNOWN as the fallback.
 */
package com.amazon.wellness.slac.liveWorkout

enum class LiveHRIntensity {
    HIGH, MEDIUM, LOW, UNKNOWN
}
