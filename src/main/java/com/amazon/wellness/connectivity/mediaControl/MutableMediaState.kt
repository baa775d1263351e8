/*
 * Records, per media operation, the latest nanosecond timestamp for each event. Lookups use !!, so
 * every operation must have an inner map, which the default constructor supplies.
 */
package com.amazon.wellness.connectivity.mediaControl

import com.amazon.wellness.connectivity.metrics.concordance.Timestamped
import java.util.EnumMap

class MutableMediaState(
    val state: EnumMap<MediaOperation, EnumMap<MediaEvent, Long>> =
        MediaOperation.values().associateWithTo(EnumMap(MediaOperation::class.java)) {
            EnumMap<MediaEvent, Long>(
                MediaEvent::class.java
            )
        }
) {
    fun update(operation: MediaOperation, event: MediaEvent, timestampNs: Long) {
        state[operation]!!.put(event, timestampNs)
    }

    // Returns the event with the largest timestamp, or null if none recorded; on a tie, the event
    // earlier in enum order wins.
    fun latestEventFor(operation: MediaOperation): Timestamped<MediaEvent>? {
        return state[operation]!!.maxByOrNull { it.value }?.let { Timestamped(it.key, it.value) }
    }

    fun timestampNsOf(operation: MediaOperation, event: MediaEvent): Long? {
        return state[operation]!![event]
    }
}
