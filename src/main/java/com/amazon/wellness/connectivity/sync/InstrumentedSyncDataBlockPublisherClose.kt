/*
 * Closes the publisher at most once, records the reason in availabilityState and emits a "Close"
 * metric event. A repeated close only logs and keeps the first reason. Outcomes reach the caller
 * through result instead of being thrown.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.utility.CloseableState
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred

internal fun InstrumentedSyncDataBlockPublisher.closeWithReason(
    result: CompletableDeferred<Unit>,
    reason: Exception
) {
    try {
        logger.info("Publisher should close with reason $reason")

        // Checking first means a second close cannot overwrite the original reason or record a
        // second metric event.
        if (availabilityState is CloseableState.Close) {
            logger.info("Publisher is already closed for reason $reason")
        } else {
            logger.info("Closing publisher with reason $reason")

            // The state is set before the metrics work, so a metrics failure still leaves the
            // publisher closed while result fails.
            availabilityState = CloseableState.Close(reason)

            val serviceMetrics: ServiceMetrics = metrics
            val platformMetrics: Metrics = serviceMetrics.metrics
            val metricEvent: MetricEvent =
                platformMetrics.createMetricEvent(serviceMetrics.serviceName, "Close")
            try {
                // Milliseconds since the request. For example, a supplier reading of 5000 with
                // timeRequested at 3200 gives 1800.
                val waitMs = timeSupplier() - timeRequested
                metricEvent.addTimer("DownloadLatency.$syncDataBlockProviderName", waitMs)

                // This tests the reason's cause, not the reason itself. The counter is 1.0 only
                // when that cause equals Timeout.
                val isTimeoutReason = reason.cause is ClosedPublisherReason &&
                    reason.cause == ClosedPublisherReason.Timeout
                val timeToEvent = if (isTimeoutReason) {
                    1.0
                } else {
                    0.0
                }

                metricEvent.addCounter("DownloadTimeout.$syncDataBlockProviderName", timeToEvent)

                val isInvalidWithConstructorUsage = reason.cause is ClosedPublisherReason
                // The counter is 1.0 when the cause is null or not a ClosedPublisherReason, for
                // example a plain IllegalStateException cause.
                val invalidToEvent = if (isInvalidWithConstructorUsage) {
                    0.0
                } else {
                    1.0
                }

                metricEvent.addCounter(
                    "UnknownCloseReason.$syncDataBlockProviderName",
                    invalidToEvent
                )
            } finally {
                // Because this runs in finally, the event is recorded even if adding a timer or
                // counter throws.
                platformMetrics.recordMetric(metricEvent, null)
            }
        }

        // Reached both when the publisher was already closed and when it was newly closed.
        result.complete(Unit)
    } catch (exception: Exception) {
        result.completeExceptionally(exception)
    }
}
