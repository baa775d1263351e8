/*
 * Keeps, for each operation, the last timestamp at which each event was seen. Trackers read it
 * through timestampNsOf and latestEventFor, and the monitor writes it through update after each
 * event.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import java.util.EnumMap

class MutableConnectionState(
    val state: EnumMap<ConcordanceOperation, EnumMap<ConcordanceEvent, Long>> =
        EnumMap(ConcordanceOperation.values().associateWith { EnumMap(ConcordanceEvent::class.java) }),
) {
    fun update(operation: ConcordanceOperation, event: ConcordanceEvent, timestampNs: Long) {
        // Overwrites any earlier time for the same event, keeping only the latest.
        state[operation]!![event] = timestampNs
    }

    fun latestEventFor(operation: ConcordanceOperation): Timestamped<ConcordanceEvent>? {
        val operationState = state[operation]!!

        // The event with the largest stored timestamp counts as current; null when the operation
        // has seen no events.
        val latest = operationState.maxByOrNull { (_, timestamp) -> timestamp } ?: return null

        return Timestamped(latest.key, latest.value)
    }

    fun timestampNsOf(operation: ConcordanceOperation, event: ConcordanceEvent): Long? {
        val operationState = state[operation]!!

        // Null when this event was never recorded for the operation.
        return operationState[event]
    }
}
