package com.amazon.wellness.connectivity.mediaControl

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.metrics.concordance.addNanosecondTimer

/**
 * Helper class for tracking a simple event-pair timer.
 *
 * @property metricName the metric to log the result to when recording.
 * @property start the operation and event that "start" this timer.
 * @property end the operation and event that "end" this timer.
 * @property invalidatingEvents the operations and events that stop the timer from being a valid measurement. These events invalidate *IF* they occur at or after the start event, and before the end event.
 *
 */
class MediaTrackedTimer(
    val metricName: String,
    val start: Pair<MediaOperation, MediaEvent>,
    val end: Pair<MediaOperation, MediaEvent>,
    val invalidatingEvents: List<Pair<MediaOperation, MediaEvent>> = listOf()
) {
    /**
     * Record a value for this timer, if it is valid.
     *
     * To be valid:
     * - the provided operation and event must match the end event of this timer.
     * - the connectionState must have a recorded timestamp for the start event of this timer.
     * - if there was an end timestamp in the connectionState, it must not be >= the start event
     * timestamp
     * - any invalidating event in between the start of the new timer, and
     * the current timestamp will invalidate this timer, invalidating events present before the
     * start event have no effect
     *
     * NOTE: the invalidation logic intentionally does not use a time buffer, invalidating events
     * with the exact same timestamp as the end are not considered to be invalidating events.
     */
    internal fun record(metrics: MetricEvent, operation: MediaOperation, event: MediaEvent, timestampNs: Long, connectionState: MutableMediaState) {
        // Do we have a end for this timer?
        if (operation !== end.operation || event !== end.event
        ) {
            // Operations and events are compared by identity, so only the same instances as the
            // end pair complete the timer.
            return
        }

        // Is there a start event we haven't invalidated?
        val start = connectionState.timestampNsOf(this.start.operation, this.start.event) ?: return
        // The stored end timestamp comes from an earlier end event, not the one being recorded
        // now.
        val end = connectionState.timestampNsOf(operation, event);
        // An earlier end at or after the start means this start was already measured; e.g. start
        // 100, stored end 150, so a second end at 200 is ignored.
        if (end != null && end >= start) {
            // There is already an end event after this start. ignore this second one.
            return
        }
        // Are there any invalidating events?
        for (invalidatingEvent in invalidatingEvents) {
            val invalidatingEvent = connectionState.timestampNsOf(invalidatingEvent.operation, invalidatingEvent.event);
            // only count events between the start and end of the new timer
            if (invalidatingEvent == null || invalidatingEvent < start || invalidatingEvent >= timestampNs) {
                continue
            }
            // This invalidating event invalidates this timer
            return
        }

        // Elapsed nanoseconds from start to this end, e.g. start 1,000 and end 4,500 record 3,500.
        metrics.addNanosecondTimer(this.metricName, timestampNs - start)
    }
}
