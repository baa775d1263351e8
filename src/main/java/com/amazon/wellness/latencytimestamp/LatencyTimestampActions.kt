/*
 * Messages for the latency timestamp actor, one class per request. Each carries a
 * CompletableDeferred typed to its reply, which the actor completes so the sender can await the
 * answer: Unit for a write or report, Double for a read, and Boolean for the two checks.
 */
package com.amazon.wellness.latencytimestamp

import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.metrics.Metrics
import kotlinx.coroutines.CompletableDeferred

/**
 * The star type lets code holding any message reach its deferred without knowing the reply type.
 */
sealed class LatencyTimestampActions(
    open val done: CompletableDeferred<*>
) {
    class SetLatencyTimestamp(
        val key: LatencyTimestampKey,
        val timestamp: Double,
        override val done: CompletableDeferred<Unit>
    ) : LatencyTimestampActions(done)

    class GetLatencyTimestamp(
        val key: LatencyTimestampKey,
        override val done: CompletableDeferred<Double>
    ) : LatencyTimestampActions(done)

    class IsLatencyTimestampSet(
        val key: LatencyTimestampKey,
        override val done: CompletableDeferred<Boolean>
    ) : LatencyTimestampActions(done)

    class ReportLatencyMetric(
        val metricName: LatencyMetric,
        val metrics: Metrics,
        val analytics: Analytics,
        override val done: CompletableDeferred<Unit>
    ) : LatencyTimestampActions(done)

    class LatencyMetricHasBeenReported(
        val metricName: LatencyMetric,
        override val done: CompletableDeferred<Boolean>
    ) : LatencyTimestampActions(done)
}
