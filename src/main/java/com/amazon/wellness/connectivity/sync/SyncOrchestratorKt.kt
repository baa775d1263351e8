/*
 * Times and counts each sync request as it passes through a deduplicating handler to the data
 * block downloader. initiateSync wraps the handler call in timeInitiateSync, which records two
 * metric events: one named after the trigger and one overall InitiateSync event. Each event gets a
 * SuccessRate counter of 1.0 or 0.0, error counters named after the exception class on failure,
 * and a Time timer in milliseconds. Exceptions are rethrown after they are recorded.
 */
@file:JvmName("SyncOrchestratorKt")

package com.amazon.wellness.connectivity.sync

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.sync.SyncTrigger
import java.util.Date

private const val SYNC_ORCHESTRATOR = "SyncOrchestrator"

/**
 * Time the given [block] of code and record metrics in case of success or error.
 */
private inline fun <T> ServiceMetrics.timeInitiateSync(
    trigger: SyncTrigger,
    block: ((MetricEvent) -> T),
): T {
    val successCount = 1.0
    val failureCount = 0.0

    val metricData = metrics.createMetricEvent(
        serviceName,
        SyncOrchestratorMetrics.MethodName.INITIATE_SYNC,
    )
    val metricsStartTime = Date().time

    return try {
        val methodCallMetricName =
            "${SyncOrchestratorMetrics.MethodName.INITIATE_SYNC}.${trigger.triggerName}"
        val methodCallMetricData = metrics.createMetricEvent(
            serviceName,
            methodCallMetricName
        )
        val methodCallStartTime = Date().time
        try {
            // The block receives the per-trigger event, not the overall one.
            val t = block.invoke(methodCallMetricData)
            methodCallMetricData.addCounter("SuccessRate", successCount)
            t
        } catch (exception: Throwable) {
            // For example, an IllegalStateException adds Error.IllegalStateException and
            // SuccessRate.Error.IllegalStateException, each set to 1.0.
            val metricName = "Error.${exception.javaClass.simpleName}"
            methodCallMetricData.addCounter("SuccessRate", failureCount)
            methodCallMetricData.addCounter(metricName, 1.0)
            methodCallMetricData.addCounter("SuccessRate.$metricName", 1.0)
            // propagate the exception to the next block
            throw exception
        } finally {
            // This runs whether the block returns or throws, so the per-trigger event is always
            // recorded with its elapsed time.
            methodCallMetricData.addTimer("Time", Date().time - methodCallStartTime)
            metrics.recordMetric(methodCallMetricData, null)
        }.also {
            metricData.addCounter("SuccessRate", successCount)
        }
    } catch (exception: Throwable) {
        val metricName = "Error.${exception.javaClass.simpleName}"
        metricData.addCounter("SuccessRate", failureCount)
        metricData.addCounter(metricName, 1.0)
        metricData.addCounter("SuccessRate.$metricName", 1.0)
        // propagate the exception to the next block
        throw exception
    } finally {
        metricData.addTimer("Time", Date().time - metricsStartTime)
        metrics.recordMetric(metricData, null)
    }
}

/**
 * Starts a sync of every sync data block provider; requests that arrive while a sync runs join it.
 *
 * @return the trace id of the sync that serves the request
 */
internal class DefaultSyncOrchestrator(
    private val dataBlockDownloader: SyncDataBlockDownloader,
    logger: Logger,
    metrics: Metrics,
) : SyncOrchestrator {
    private val metrics = ServiceMetrics(metrics, SYNC_ORCHESTRATOR)
    private val syncRequestHandler = DeduplicatingSyncRequestHandler(ScopedLogger(logger, "Sync", SYNC_ORCHESTRATOR))

    override suspend fun initiateSync(trigger: SyncTrigger): String =
        metrics.timeInitiateSync(trigger) {
            syncRequestHandler.handleSyncRequest(trigger) { dataBlockDownloader.download() }
        }.traceId
}
