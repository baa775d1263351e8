/*
 * Turns a start event followed by a success or failure event into a success-rate sample, sent to a
 * MetricEvent counter or to Analytics. Both record overloads share computeConcordance, which reads
 * timestamps from MutableConnectionState and returns true, false or null (nothing to report). It
 * relies on the caller updating the state only after record runs, so the state reflects events
 * before the current one.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.analytics.Analytics

/**
 * start, success and failure are each an operation/event pair; metricDestinations picks which
 * record overloads the monitor calls.
 */
class ConcordanceTrackedSuccessRate(
    val metricName: String,
    override val metricDestinations: Set<MetricDestination> = setOf(MetricDestination.pmet),
    val start: Pair<ConcordanceOperation, ConcordanceEvent>,
    val success: Pair<ConcordanceOperation, ConcordanceEvent>,
    val failure: Pair<ConcordanceOperation, ConcordanceEvent>
) : ConcordanceTrackedItem(metricDestinations) {
    /**
     * Adds 1.0 for a concordant success or 0.0 for a failure under metricName, so the average of
     * the counter is the success rate; a null result adds nothing.
     */
    override fun record(
        metrics: MetricEvent,
        operation: ConcordanceOperation,
        event: ConcordanceEvent,
        timestampNs: Long,
        connectionState: MutableConnectionState
    ) {
        computeConcordance(operation, event, timestampNs, connectionState)?.let { concordant ->
            if (concordant) {
                metrics.addCounter(metricName, 1.0)
            } else {
                metrics.addCounter(metricName, 0.0)
            }
        }
    }

    /**
     * Logs a STATUS event whose status type is success or failure, with no extra metrics; a null
     * result logs nothing.
     */
    override suspend fun record(
        analytics: Analytics,
        operation: ConcordanceOperation,
        event: ConcordanceEvent,
        timestampNs: Long,
        connectionState: MutableConnectionState
    ) {
        computeConcordance(operation, event, timestampNs, connectionState)?.let { concordant ->
            if (concordant) {
                analytics.logEventSuspend(
                    AnalyticEvent.STATUS,
                    mapOf(
                        AnalyticEvent.Attribute.STATUS_NAME to metricName,
                        AnalyticEvent.Attribute.STATUS_TYPE to AnalyticEvent.Attribute.Result.SUCCESS
                    ),
                    mapOf(),
                )
            } else {
                analytics.logEventSuspend(
                    AnalyticEvent.STATUS,
                    mapOf(
                        AnalyticEvent.Attribute.STATUS_NAME to metricName,
                        AnalyticEvent.Attribute.STATUS_TYPE to AnalyticEvent.Attribute.Result.FAILURE
                    ),
                    mapOf(),
                )
            }
        }
    }

    /**
     * Example with start at 100 ns and success arriving at 200 ns: no success or failure is stored
     * in [100, 200), so the result is true; a failure later at 300 ns finds the success at 200
     * inside [100, 300) and yields null.
     */
    internal fun computeConcordance(
        operation: ConcordanceOperation,
        event: ConcordanceEvent,
        timestampNs: Long,
        connectionState: MutableConnectionState
    ): Boolean? {
        val isSuccess = success.operation == operation && success.event == event
        // If the success and failure pairs were equal, both flags would be true and the success
        // branch below would win.
        val isFailure = failure.operation == operation && failure.event == event

        if (isSuccess || isFailure) {
            // With no start ever recorded, the event is not counted.
            connectionState.timestampNsOf(start.operation, start.event)?.let { startNs ->
                val successNs = connectionState.timestampNsOf(success.operation, success.event)
                // Only outcomes at or after the latest start and strictly before this event block
                // it; an earlier outcome with the same timestamp does not.
                if (successNs != null && successNs >= startNs && successNs < timestampNs) {
                    // a different success or failure was observed before the
                    // current event, so don't count this.
                    return null
                }

                val failureNs = connectionState.timestampNsOf(failure.operation, failure.event)
                if (failureNs != null && failureNs >= startNs && failureNs < timestampNs) {
                    // a different success or failure was observed before the
                    // current event, so don't count this.
                    return null
                }

                if (isSuccess) {
                    return true
                } else if (isFailure) {
                    return false
                }
            }
        }
        // Reached for events matching neither pair, or when no start has been recorded.
        return null
    }

    /**
     * Key and value strings for the analytics STATUS event.
     */
    object AnalyticEvent {
        const val STATUS: String = "STATUS"

        object Attribute {
            const val STATUS_NAME = "statusName"
            const val STATUS_TYPE = "statusType"

            object Result {
                const val SUCCESS = "success"
                const val FAILURE = "failure"
            }
        }
    }
}
