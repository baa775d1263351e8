/*
 * Measures the time from a start event to an end event as a millisecond timer on a MetricEvent.
 * The start time and any earlier end or invalidating events come from MutableConnectionState,
 * which still holds the state from before the current event. Analytics receives nothing.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.analytics.Analytics

class ConcordanceTrackedTimer(
    val metricName: String,
    override val metricDestinations: Set<MetricDestination> = setOf(MetricDestination.pmet),
    val start: Pair<ConcordanceOperation, ConcordanceEvent>,
    val end: Pair<ConcordanceOperation, ConcordanceEvent>,
    val invalidatingEvents: List<Pair<ConcordanceOperation, ConcordanceEvent>> = emptyList()
) : ConcordanceTrackedItem(metricDestinations) {
    override fun record(
        metrics: MetricEvent,
        operation: ConcordanceOperation,
        event: ConcordanceEvent,
        timestampNs: Long,
        connectionState: MutableConnectionState
    ) {
        // Only the end pair triggers a measurement.
        if (end.operation == operation && end.event == event) {
            // The stored end time is the previous end, because the state is updated after record,
            // so a second end after the same start is not timed again.
            connectionState.timestampNsOf(start.operation, start.event)?.let { startNs ->
                connectionState.timestampNsOf(operation, event)?.let { endNs ->
                    if (endNs >= startNs) {
                        return
                    }
                }

                invalidatingEvents.forEach { (invalidatingOperation, invalidatingEvent) ->
                    val invalidatingNs = connectionState.timestampNsOf(invalidatingOperation, invalidatingEvent)
                    // An invalidating event at or after the start and before now discards this
                    // interval.
                    if (invalidatingNs != null && invalidatingNs >= startNs && invalidatingNs < timestampNs) {
                        return
                    }
                }

                // Example: start at 1,000,000 ns and end at 4,500,000 ns give 3,500,000 ns,
                // recorded as 3.5 ms.
                metrics.addNanosecondTimer(
                    metricName,
                    timestampNs - startNs
                )
            }
        }
    }

    override suspend fun record(
        analytics: Analytics,
        operation: ConcordanceOperation,
        event: ConcordanceEvent,
        timestampNs: Long,
        connectionState: MutableConnectionState
    ) {
        // timers are not reported to analytics
    }
}
