/*
 * Drains a persistent, user-bound queue of encoded diagnostics entries and uploads each one
 * through the log uploader, recording latency and success metrics. The class wraps an
 * AsynchronousQueueProcessor. startProcessing first redrives the queue's dead-letter queue and
 * then starts the processor, which calls back into onProcessingStarted, onProcessNextBatch,
 * onProcessingPaused and onProcessingCompleted. A batch is uploaded only while axleNetwork reports
 * the internet reachable, and the batch result tells the processor which entry ids failed. Pause
 * and state queries pass straight through to the processor.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.client.metrics.thirdparty.MetricEvent
import android.os.SystemClock
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.queue.AsynchronousProcessor
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.reactNative.context
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.platform.logging.LogUploader
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.network.AxleNetwork
import java.util.Date

private const val LOG_TAG = "ConnectivityDiagnostics"

/**
 * Uploads Diagnostics Data from a queue. Failed uploads are not retried here.
 *
 * @property diagnosticsDataUploadQueueContainer persistent queue container that holds diagnostics data
 * @property logUploader used to upload diagnostic data
 * @property logger logger to use to send messages to log streams
 * @property metrics metrics to store data for service report
 */
class DiagnosticsDataUploader(
    private val diagnosticsDataUploadQueueContainer: UserBoundQueueContainer<DiagnosticsListener.EncodedDiagnosticsLogInfo>,
    private val logUploader: LogUploader,
    logger: Logger,
    private val metrics: ServiceMetrics,
    private val timeSupplier: () -> Long = { SystemClock.elapsedRealtime() },
    private val axleNetwork: AxleNetwork = AxleNetwork,
) : AsynchronousProcessor<Unit> {

    // This scoped logger shadows the constructor parameter only in member functions; inside the
    // initializer below, the name logger still refers to the raw constructor Logger, so that is
    // what the queue processor receives.
    private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityDiagnostics", "")

    // The processor owns batching and handles the results; the uploader only supplies the
    // callbacks, passed as function references.
    private val uploadDiagnosticsQueueProcessor =
        AsynchronousQueueProcessor(
            queueToProcess = diagnosticsDataUploadQueueContainer,
            logger = logger,
            logTag = "ConnectivityDiagnostics",
            processorName = "DiagnosticsDataUploader",
            onProcessingStarted = ::onProcessingStarted,
            onProcessNextBatch = ::onProcessNextBatch,
            onProcessingPaused = ::onProcessingPaused,
            onProcessingCompleted = ::onProcessingCompleted,
        )

    // When the container has a queue, its dead-letter queue is redriven before processing starts;
    // with no queue yet, only a log line is written and processing still starts.
    override suspend fun startProcessing(context: Unit) {
        val queue = diagnosticsDataUploadQueueContainer.getQueue()
        if (queue != null) {
            queue.redriveDlq()
        } else {
            logger.info("DiagnosticsDataQueue is not ready")
        }
        uploadDiagnosticsQueueProcessor.startProcessing(context)
    }

    override suspend fun pauseProcessing() {
        uploadDiagnosticsQueueProcessor.pauseProcessing()
    }

    override suspend fun getState(): ProcessorState<Unit> {
        return uploadDiagnosticsQueueProcessor.getState()
    }

    private suspend fun onProcessingStarted() {
        logger.info("Started uploading diagnostics data in queue")
    }

    // Reachability is checked once per batch, before any item is touched, so a batch is either
    // attempted as a whole or left untouched.
    private suspend fun onProcessNextBatch(
        diagnosticsUploadContext: Unit,
        queueData: ProcessorInput<DiagnosticsListener.EncodedDiagnosticsLogInfo>
    ): ProcessorResult {
        // Only upload when the internet is confirmed reachable; otherwise NO-OP
        if (axleNetwork.getStatus().isInternetReachable) {
            return uploadBatch(queueData.batch.toList(), diagnosticsUploadContext)
        }
        return ProcessorResult.NoOp
    }

    private fun onProcessingPaused() {
        logger.info("Paused uploading diagnostic data")
    }

    private suspend fun onProcessingCompleted() {
        logger.info("Finished uploading diagnostic data")
    }

    /**
     * Uploads a batch of diagnostics data.
     *
     * @param queueMessageBatch queue-persisted diagnostics entries to upload
     * @param uploaderContext context for processing the batch
     */
    private suspend fun uploadBatch(
        queueMessageBatch: List<QueueMessageContainer<DiagnosticsListener.EncodedDiagnosticsLogInfo>>,
        uploaderContext: Unit,
    ): ProcessorResult {
        // Batch latency uses timeSupplier, which defaults to elapsedRealtime, a monotonic clock,
        // so wall-clock changes do not skew it.
        val startTime: Long = timeSupplier()
        var batchHasFailures = false
        val failedUploadIds = mutableSetOf<String>()
        // Only the most recent exception is kept; earlier failures in the batch contribute their
        // ids but not their errors.
        var lastKnownException: Throwable? = null // reported in the result if some uploads fail
        // Each item is uploaded on its own, and one failure does not stop the rest. Items whose
        // type is neither CRASH_REPORT nor LOG are skipped with no upload or metric and are not
        // counted as failures.
        queueMessageBatch.forEach { batchItem ->
            val item = batchItem.content
            val logType: DiagnosticsOuterClass.DiagnosticsType = item.type
            // Battery and identity fields come from the values captured when the entry was
            // enqueued, not from the device's current state.
            val deviceMetadata = LogUploader.DeviceMetadata(
                item.batteryLevel,
                item.batteryScale,
                item.deviceType,
                item.serialNumber
            )
            // For crash reports, the log text is read from the raw bytes via the context
            // extension. A missing log becomes an empty string before createCrashDescriptor builds
            // the descriptor.
            if (logType == DiagnosticsOuterClass.DiagnosticsType.CRASH_REPORT) {
                val crashDescriptor = logType.context(item.diagnosticsData).log.orEmpty()
                    .let { log -> logUploader.createCrashDescriptor(log) }
                val metadata =
                    LogUploader.FirmwareLogMetadata.Crashes(
                        item.firmwareVersion,
                        item.currentTime,
                        crashDescriptor,
                    )
                try {
                    logUploader.uploadDeviceLogs(
                        sequenceOf(item.diagnosticsData),
                        metadata,
                        deviceMetadata,
                    )
                    // Per-item latency is measured from the queue entry's creation date, so it
                    // includes time spent waiting in the queue, not just the upload call.
                    recordSingleDataUploadLatency(batchItem.metadata.created, logType)
                    recordDataUploadSuccessRate(true, logType)
                } catch (ex: Exception) {
                    batchHasFailures = true
                    // The ids collected here are what the Failure result reports back to the
                    // processor.
                    failedUploadIds += batchItem.id
                    lastKnownException = ex
                    recordDataUploadSuccessRate(false, logType)
                }
            } else if (logType == DiagnosticsOuterClass.DiagnosticsType.LOG) {
                val metadata =
                    LogUploader.FirmwareLogMetadata.DeviceLogs(
                        item.firmwareVersion,
                        item.currentTime,
                    )
                try {
                    logUploader.uploadDeviceLogs(
                        sequenceOf(item.diagnosticsData),
                        metadata,
                        deviceMetadata,
                    )
                    recordSingleDataUploadLatency(batchItem.metadata.created, logType)
                    recordDataUploadSuccessRate(true, logType)
                } catch (ex: Exception) {
                    batchHasFailures = true
                    failedUploadIds += batchItem.id
                    lastKnownException = ex
                    recordDataUploadSuccessRate(false, logType)
                }
            }
        }
        // The batch timer is tagged Failure if any item failed. For example, a batch of 3 with one
        // failed upload records under BatchUploadLatencyMillis.Failure.
        recordBatchUploadLatency(startTime, !batchHasFailures, queueMessageBatch.size)
        // lastKnownException is set only where an id is also added to failedUploadIds, so a
        // non-null exception yields Failure and null yields Success. For example, A succeeds, B
        // fails and C succeeds gives Failure with ids {B} and B's exception.
        return lastKnownException?.let { exception ->
            if (failedUploadIds.isNotEmpty())
                ProcessorResult.Failure(
                    error = exception,
                    failureIds = failedUploadIds,
                ) else ProcessorResult.Success
        } ?: ProcessorResult.Success
    }

    /**
     * Records metric for latency of uploading a batch of diagnostics data
     *
     * @param startTime start time of the batch upload
     */
    private fun recordBatchUploadLatency(
        startTime: Long,
        isSuccessful: Boolean,
        batchSize: Int,
    ) {
        // Example: a startTime of 1000 and an endTime of 1450 give a 450 ms timer under the
        // .Success or .Failure suffix.
        val endTime = timeSupplier()
        val logDuration = endTime - startTime
        metrics.recordMetric("DiagnosticsDataUploader.uploadBatchData") { metricEvent ->
            metricEvent.addTimer(
                "BatchUploadLatencyMillis${if (isSuccessful) ".Success" else ".Failure"}",
                logDuration.toDouble()
            )
        }
        logger.info("Uploading a diagnostics data batch of size $batchSize took $logDuration milliseconds")
    }

    /**
     * Records single data upload latency metric based on the data type.
     */
    private fun recordSingleDataUploadLatency(dataRetrievedTime: Date, logType: DiagnosticsOuterClass.DiagnosticsType) {
        // Wall-clock time is used because the creation stamp is a Date. For example, a created
        // time of 5000 ms and a now of 7500 ms give 2500 ms.
        val now = Date()
        val logDuration = now.time - dataRetrievedTime.time
        // Any type other than CRASH_REPORT is recorded under the log-data method name.
        if (logType == DiagnosticsOuterClass.DiagnosticsType.CRASH_REPORT) {
            metrics.recordMetric("DiagnosticsDataUploader.uploadCrashData") { metricEvent ->
                metricEvent.addTimer("DataUploadLatencyMillis", logDuration.toDouble())
            }
            logger.info("Uploading a diagnostics Crash data took $logDuration milliseconds")
        } else {
            metrics.recordMetric("DiagnosticsDataUploader.uploadLogData") { metricEvent ->
                metricEvent.addTimer("DataUploadLatencyMillis", logDuration.toDouble())
            }
            logger.info("Uploading a diagnostics LOG data took $logDuration milliseconds")
        }
    }

    /**
     * Records one metric event for [methodName], with what [block] adds to it.
     */
    private inline fun ServiceMetrics.recordMetric(methodName: String, block: (MetricEvent) -> Unit) =
        event(methodName, block)

    /**
     * Records single data upload success rate metric based on the data type.
     */
    private fun recordDataUploadSuccessRate(isSuccessful: Boolean, logType: DiagnosticsOuterClass.DiagnosticsType) {
        // The Success counter is 1.0 or 0.0 per item, so averaging it per method name gives the
        // upload success rate for that data type.
        if (logType == DiagnosticsOuterClass.DiagnosticsType.CRASH_REPORT) {
            metrics.recordMetric("DiagnosticsDataUploader.uploadCrashData") { metricEvent ->
                metricEvent.addCounter("Success", if (isSuccessful) 1.0 else 0.0)
            }
        } else {
            metrics.recordMetric("DiagnosticsDataUploader.uploadLogData") { metricEvent ->
                metricEvent.addCounter("Success", if (isSuccessful) 1.0 else 0.0)
            }
        }
    }
}
