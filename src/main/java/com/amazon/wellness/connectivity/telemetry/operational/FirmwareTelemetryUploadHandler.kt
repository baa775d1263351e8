package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.queue.AsynchronousProcessor
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.telemetry.PlatformInfo
import com.amazon.wellness.connectivity.telemetry.Request
import com.amazon.wellness.connectivity.telemetry.TelemetryClient
import com.amazon.wellness.connectivity.telemetry.TelemetryException
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.network.AxleNetwork
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import java.util.Date

/**
 * A processor to consume the firmware metrics queue and upload them to the telemetry service
 * using the [client].
 */
class FirmwareTelemetryUploadHandler(
    firmwareMetricsQueueContainer: UserBoundQueueContainer<FirmwareMetric>,
    private val client: TelemetryClient<FirmwareTelemetryUploadContext, FirmwareMetric>,
    private val syncEventOrchestrator: SyncEventOrchestrator<FirmwareTelemetryStage>,
    private val buildInfo: BuildInfo,
    private val authentication: Authentication,
    private val androidPlatformVersion: String,
    metricsFactory: Metrics,
    logger: Logger,
    private val wallClockTimeSource: () -> Long = { Date().time },
    private val batchSize: Int = 5000
) : FirmwareTelemetryUploader {
    private val logger = ScopedLogger(logger, "FirmwareTelemetry", "FirmwareTelemetryUploader")
    private val metrics = ServiceMetrics(metricsFactory, "FirmwareTelemetryUploader")
    // Keyed by trace ID. Holds upload attempts that have started but have not yet been reported
    // finished, and it carries over between batches.
    private var ongoingUploadAttempts: Map<String, InProgressUpload> = emptyMap()
    // Lazy because the processor's stages call back into this instance, which are only used
    // once processing starts.
    private val queueProcessor: AsynchronousProcessor<FirmwareTelemetryUploadContext> by lazy {
        FirmwareTelemetryUploadQueueProcessorFactory(this, firmwareMetricsQueueContainer, logger)()
    }

    override suspend fun startProcessing(context: FirmwareTelemetryUploadContext) {
        queueProcessor.startProcessing(context)
    }

    override suspend fun pauseProcessing() {
        queueProcessor.pauseProcessing()
    }

    override suspend fun getState() = queueProcessor.getState()

    internal suspend fun onProcessNextBatch(
        context: FirmwareTelemetryUploadContext, queueItems: ProcessorInput<FirmwareMetric>
    ): ProcessorResult {
        // Batches smaller than batchSize (5000 by default) are left in the queue as NoOp, so
        // nothing is uploaded until enough metrics have built up.
        if (queueItems.batch.size < batchSize) {
            logger.info(
                "Not enough data to construct a payload to upload FW metrics. Required batch size: $batchSize, " + "current batch size: ${queueItems.batch.size}"
            )
            return ProcessorResult.NoOp
        }

        val (result, attempts) = uploadBatch(queueItems, ongoingUploadAttempts, context)
        ongoingUploadAttempts = attempts
        return result
    }

    private suspend fun uploadBatch(
        queueMessageBatch: ProcessorInput<FirmwareMetric>,
        currentUploadAttempts: Map<String, InProgressUpload>,
        uploaderContext: FirmwareTelemetryUploadContext
    ): Pair<ProcessorResult, Map<String, InProgressUpload>> {
        val upcomingUploadAttempts = currentUploadAttempts.toMutableMap()

        val metricsToUpload = mutableListOf<FirmwareMetric>()
        val distinctTraceIdsInBatch = mutableSetOf<String>()
        val traceIdsWithCompletedMetricsInBatch = mutableSetOf<String>()
        queueMessageBatch.batch.forEachIndexed { index, qp ->
            val metricTraceId = qp.content.metadata.traceId

            metricsToUpload.add(qp.content)
            distinctTraceIdsInBatch.add(metricTraceId)
            val attemptInProgress = upcomingUploadAttempts[metricTraceId]

            // This checks if the queue item for what should be the last metric available for the
            // corresponding trace ID, as a lookahead to determine when that metric data has
            // completed and is ready for upload.
            if (index + 1 < queueMessageBatch.batch.size && metricTraceId != queueMessageBatch.batch.elementAt(
                    index + 1
                ).content.metadata.traceId
            ) {
                traceIdsWithCompletedMetricsInBatch.add(metricTraceId)
            }

            // Each item overwrites this value, so the attempt ends up with the creation time of
            // the trace's last item in the batch.
            val previousStageCompletedAt = qp.metadata.created.time

            // Construct new data for the given UploadAttempt to track based on this batch
            val upcomingAttempt = if (attemptInProgress != null) {
                attemptInProgress.copy(
                    uploadStartMillis = if (attemptInProgress.uploadOutcomes.lastOrNull() is UploadOutcome.Deferred) {
                        // Reset the upload start date if it was previously deferred
                        wallClockTimeSource()
                    } else {
                        attemptInProgress.uploadStartMillis
                    }, previousStageCompletionMillis = previousStageCompletedAt
                )
            } else {
                InProgressUpload(
                    traceId = metricTraceId,
                    uploadStartMillis = wallClockTimeSource(),
                    previousStageCompletionMillis = previousStageCompletedAt,
                    uploadOutcomes = emptyList()
                )
            }

            upcomingUploadAttempts[metricTraceId] = upcomingAttempt
        }

        // Iterates over a snapshot so entries can be removed from upcomingUploadAttempts during
        // the loop. An attempt carried over from an earlier batch whose trace ID is absent from
        // this batch is reported as finished and dropped before the upload runs.
        upcomingUploadAttempts.toMap().values.forEach { uploadAttempt ->
            if (distinctTraceIdsInBatch.contains(uploadAttempt.traceId)) {
                reportUploadInProgress(uploadAttempt)
            } else {
                // If the traceId is not present in the current batch and is ongoing from a
                // previous batch, this should be considered the last upload attempt for that trace,
                // for metric collection purposes
                reportUploadFinished(uploadAttempt)
                upcomingUploadAttempts.remove(uploadAttempt.traceId)
            }
        }

        val uploadOutcome = uploadFirmwareMetrics(context = uploaderContext, toUpload = metricsToUpload)

        // Apply the same upload outcome to every trace ID in this batch
        distinctTraceIdsInBatch.forEach { traceId ->
            val uploadAttempt = upcomingUploadAttempts[traceId]!!
            upcomingUploadAttempts[traceId] = uploadAttempt.copy(
                uploadOutcomes = uploadAttempt.uploadOutcomes + uploadOutcome
            )
        }

        // The field is written here as well as by the caller. This keeps the outcome-appended
        // attempts visible even before the completed traces are removed below.
        ongoingUploadAttempts = upcomingUploadAttempts.toMap()

        // On Error and Success, traces completed in this batch are reported finished and removed.
        // On Deferred nothing is removed, so those traces keep their attempts and retry with the
        // same items.
        val result = if (uploadOutcome is UploadOutcome.Error) {
            // Immediately report the final upload outcome for traces which have completed
            // processing in this current batch
            traceIdsWithCompletedMetricsInBatch.forEach {
                val uploadAttempt = upcomingUploadAttempts[it]!!
                reportUploadFinished(uploadAttempt)
                upcomingUploadAttempts.remove(it)
            }

            // Every queue item in the batch is marked failed, even when only some of its traces
            // are complete.
            ProcessorResult.Failure(
                error = uploadOutcome.error,
                failureIds = queueMessageBatch.batch.map { msg -> msg.id }.toSet()
            )
        } else if (uploadOutcome is UploadOutcome.Deferred) {
            // A deferral pauses all syncs for the upload stage, timestamped when the outcome was
            // produced. The batch returns NoOp so its items stay queued.
            syncEventOrchestrator.deferAllSyncs(
                stage = FirmwareTelemetryStage.UPLOAD_TO_CLOUD,
                eventTimeMillis = uploadOutcome.timestampMillis
            )
            ProcessorResult.NoOp
        } else {
            traceIdsWithCompletedMetricsInBatch.forEach {
                val uploadAttempt = upcomingUploadAttempts[it]!!
                // Immediately report the final upload outcome for traces which
                // have completed processing in this current batch
                reportUploadFinished(uploadAttempt)
                upcomingUploadAttempts.remove(it)
            }
            ProcessorResult.Success
        }

        return Pair(result, upcomingUploadAttempts.toMap())
    }

    // Runs when the queue finishes processing. Every attempt still open is reported finished with
    // whatever outcomes it has gathered so far, even if its trace may have more data later.
    internal suspend fun onProcessingCompleted() {
        // Pipeline stage reporting: Consider all ongoing metric upload attempts as no longer active
        // at this point.
        ongoingUploadAttempts.values.forEach { reportUploadFinished(it) }
        ongoingUploadAttempts = emptyMap()
    }

    private suspend fun uploadFirmwareMetrics(
        context: FirmwareTelemetryUploadContext,
        toUpload: List<FirmwareMetric>
    ): UploadOutcome {
        val operation = FirmwareTelemetryUploaderMetrics.Method.UPLOAD_METRICS
        return decorateOutcome(metrics, operation) { metricEvent ->
            val traceId = toUpload.first().metadata.traceId
            metricEvent.addString("TraceId", traceId)
            metricEvent.addString("ContextDataType", context.dataType.serializedValue)
            // Checks connectivity before building the request. If there is no connection, the
            // upload is deferred rather than failed.
            if (!AxleNetwork.getStatus().isInternetReachable) {
                val dataType = context.dataType.serializedValue
                logger.error("[$traceId] Cannot upload collected $dataType data without a network connection.")
                metricEvent.addCounter(FirmwareTelemetryUploaderMetrics.Counter.NO_INTERNET.value, 1.0)
                return@decorateOutcome UploadOutcome.Deferred(
                    DeferralReasons.NO_INTERNET, wallClockTimeSource()
                )
            }

            val platformInfo = PlatformInfo(
                applicationId = authentication.dsn, buildInfo = buildInfo,
                platformVersion = androidPlatformVersion
            )
            val putRequest = Request.PutRequest(context, platformInfo, toUpload)

            try {
                val clientResult = instrumentedServiceCall(
                    event = metricEvent, operation = FirmwareTelemetryUploaderMetrics.Operation.SERVICE_PUT
                ) {
                    client.putTelemetryData(putRequest)
                }

                logger.info(
                    "[$traceId] Received HTTP-${clientResult.httpStatusCode} response from uploading the firmware metrics. RequestId: ${clientResult.requestId}; Message: ${clientResult.message}"
                )
                metricEvent.addString(
                    "HttpStatusCode", clientResult.httpStatusCode.toString()
                )
                metricEvent.addString("RequestId", clientResult.requestId)
                UploadOutcome.Success(wallClockTimeSource())
            } catch (e: TelemetryException) {
                e.toUploadOutcome(traceId)
            }
        }
    }

    // Timeouts, connection problems, credential failures and the HTTP codes in
    // DEFERRED_ERROR_CODES count as recoverable and give Deferred. Malformed requests, client
    // errors and other service codes give Error, which fails the batch.
    private fun TelemetryException.toUploadOutcome(traceId: String): UploadOutcome = when (this) {
        is TelemetryException.MalformedRequestException -> {
            logger.error(
                "[$traceId] Error with request to upload data because of bad fields: $fields",
                this
            )
            UploadOutcome.Error(this, wallClockTimeSource())
        }
        is TelemetryException.TimeoutException -> {
            logger.error(
                "[$traceId] Timed out attempting to upload firmware telemetry data, pausing",
                this
            )
            UploadOutcome.Deferred(DeferralReasons.TIMEOUT, wallClockTimeSource())
        }
        is TelemetryException.ConnectionException -> {
            logger.error(
                "[$traceId] Encountered connection issues when attempting to upload firmware telemetry data, pausing",
                this
            )
            UploadOutcome.Deferred(DeferralReasons.CONNECTION_PROBLEMS, wallClockTimeSource())
        }
        is TelemetryException.AuthenticationException -> {
            logger.error(
                "[$traceId] Error fetching credentials before making the request, pausing",
                this
            )
            UploadOutcome.Deferred(DeferralReasons.CANNOT_AUTHENTICATE, wallClockTimeSource())
        }
        is TelemetryException.ClientException -> {
            logger.error(
                "[$traceId] Unexpected client error uploading firmware telemetry data, failing the upload",
                this
            )
            UploadOutcome.Error(this, wallClockTimeSource())
        }
        is TelemetryException.ServiceException -> {
            logger.error(
                "[$traceId] Error response received from the service when uploading firmware telemetry data",
                this
            )
            if (DEFERRED_ERROR_CODES.contains(httpStatusCode)) {
                UploadOutcome.Deferred(
                    DeferralReasons.serviceError(httpStatusCode), wallClockTimeSource()
                )
            } else {
                UploadOutcome.Error(this, wallClockTimeSource())
            }
        }
    }

    private inline fun decorateOutcome(
        serviceMetrics: ServiceMetrics,
        operation: FirmwareTelemetryUploaderMetrics.Method,
        block: (MetricEvent) -> UploadOutcome
    ): UploadOutcome {
        return serviceMetrics.event(operation.value) { metricEvent ->
            val timeBefore = wallClockTimeSource()
            val uploadOutcome = block.invoke(metricEvent)
            // The duration runs up to the outcome's own timestamp, not to the time this line runs.
            // Outcomes are stamped with wallClockTimeSource, so, for example, a start at 1000 and
            // an outcome at 1250 record 250 ms.
            val duration = uploadOutcome.timestampMillis - timeBefore
            metricEvent.addTimer("Time", duration.toDouble())
            if (uploadOutcome is UploadOutcome.Success) {
                metricEvent.addTimer(
                    FirmwareTelemetryUploaderMetrics.Latency.SUCCESS.value,
                    duration.toDouble()
                )
            } else {
                metricEvent.addTimer(
                    FirmwareTelemetryUploaderMetrics.Latency.ERROR.value,
                    duration.toDouble()
                )
            }
            // Each outcome counter is emitted on every event: 1 for the outcome that happened and
            // 0 for all the others, so rates can be computed from a single metric event.
            val unusedOutcomeCounters =
                FirmwareTelemetryUploaderMetrics.UploadOutcomeCounter.values()
                    .toSet() - uploadOutcome.counterMetric
            metricEvent.addCounter(uploadOutcome.counterMetric.value, 1.0)
            unusedOutcomeCounters.forEach { metricEvent.addCounter(it.value, 0.0) }
            uploadOutcome
        }
    }

    private inline fun <T> instrumentedServiceCall(
        event: MetricEvent, operation: FirmwareTelemetryUploaderMetrics.Operation,
        block: () -> T
    ): T {
        val timeBefore = wallClockTimeSource()
        val sampleNameTimer = FirmwareTelemetryUploaderMetrics.build(operation.value, "Time")
        val sampleNameSuccess = FirmwareTelemetryUploaderMetrics.build(
            operation.value, FirmwareTelemetryUploaderMetrics.Counter.SUCCESS.value
        )

        // The service timer uses Date directly, while the latency timers use wallClockTimeSource.
        // A substituted clock changes only the latency timers.
        val serviceStartTime = Date().time

        val ret: T
        try {
            ret = block.invoke()
        } catch (e: Throwable) {
            val exceptionName = "Error." + e.javaClass.simpleName
            event.addCounter(sampleNameSuccess, 0.0)
            event.addCounter(exceptionName, 1.0)
            event.addCounter("$sampleNameSuccess.$exceptionName", 1.0)
            val serviceEndTime = Date().time
            val serviceElapsedTime = serviceEndTime - serviceStartTime
            event.addTimer(sampleNameTimer, serviceElapsedTime.toDouble())
            if (e is Exception) {
                val serviceEndTimeForExceptions = wallClockTimeSource()
                val latency = serviceEndTimeForExceptions - timeBefore
                event.addTimer(
                    FirmwareTelemetryUploaderMetrics.build(
                        operation.value, FirmwareTelemetryUploaderMetrics.Latency.ERROR.value
                    ), latency.toDouble()
                )
                val defaultError = FirmwareTelemetryUploaderMetrics.Counter.UNKNOWN_EXCEPTION.value
                // For service errors the counter name includes the HTTP status, for example an
                // error counter suffixed with 503. Other exceptions use their class name, or the
                // unknown-exception name if the class has none.
                val errorMetric = if (e is TelemetryException.ServiceException) {
                    event.addString("RequestId", e.requestId)
                    event.addString("HttpStatusCode", e.httpStatusCode.toString())
                    FirmwareTelemetryUploaderMetrics.build(
                        operation.value,
                        FirmwareTelemetryUploaderMetrics.Counter.ERROR.value,
                        e.httpStatusCode.toString()
                    )
                } else {
                    FirmwareTelemetryUploaderMetrics.build(
                        operation.value,
                        FirmwareTelemetryUploaderMetrics.Counter.ERROR.value,
                        e::class.simpleName ?: defaultError
                    )
                }
                event.addCounter(errorMetric, 1.0)
                if (e.cause != null) {
                    val error = e.cause!!
                    event.addString("ErrorReason", error::class.simpleName ?: defaultError)
                }
            }
            throw e
        }
        event.addCounter(sampleNameSuccess, 1.0)
        val serviceEndTime = Date().time
        val serviceElapsedTime = serviceEndTime - serviceStartTime
        event.addTimer(sampleNameTimer, serviceElapsedTime.toDouble())
        val serviceEndTimeForSuccess = wallClockTimeSource()
        val latency = serviceEndTimeForSuccess - timeBefore
        event.addTimer(
            FirmwareTelemetryUploaderMetrics.build(
                operation.value, FirmwareTelemetryUploaderMetrics.Latency.SUCCESS.value
            ), latency.toDouble()
        )
        return ret
    }

    /**
     * Notify the pipeline orchestrator that the upload stage of this trace (e.g. start -> end of
     * the [uploadBatch] boundary) has started for the given [attempt]. This may be trace activity
     * that is already active, or that is actively now restarted
     */
    private suspend fun reportUploadInProgress(attempt: InProgressUpload) {
        syncEventOrchestrator.reportEvent(
            traceId = attempt.traceId,
            stage = FirmwareTelemetryStage.UPLOAD_TO_CLOUD,
            updatedState = StageState.IN_PROGRESS,
            eventTimeMillis = wallClockTimeSource(),
            syncStartMillis = attempt.uploadStartMillis
        )
    }

    /**
     * Notify the pipeline orchestrator that the upload stage of this trace (e.g. start -> end of
     * the [uploadBatch] boundary) has ended for the given [attempt].
     */
    private suspend fun reportUploadFinished(attempt: InProgressUpload) {
        // An attempt with no outcomes, or with no Error and some Success, is reported COMPLETE
        // (deferrals are not counted). A mix of Success and Error gives COMPLETE_WITH_ERROR, and
        // no Success at all gives FAILED.
        val hasNoErrorOutcome = attempt.uploadOutcomes.none { it is UploadOutcome.Error } &&
            (attempt.uploadOutcomes.isEmpty() || attempt.uploadOutcomes.any { it is UploadOutcome.Success })
        val hasAtLeastOneSuccess = attempt.uploadOutcomes.any { it is UploadOutcome.Success }
        val uploadState = when {
            hasNoErrorOutcome -> StageState.COMPLETE
            hasAtLeastOneSuccess -> StageState.COMPLETE_WITH_ERROR
            else -> StageState.FAILED
        }
        // The time the trace waited between the previous stage finishing and the upload starting,
        // clamped at 0 in case the item was created after the upload start. For example, a start
        // at 5000 and a previous stage at 4200 give a wait of 800.
        val waitDuration = (attempt.uploadStartMillis - attempt.previousStageCompletionMillis)
            .coerceAtLeast(0)
        syncEventOrchestrator.reportEvent(
            traceId = attempt.traceId,
            stage = FirmwareTelemetryStage.UPLOAD_TO_CLOUD,
            updatedState = uploadState,
            eventTimeMillis = attempt.uploadOutcomes.lastOrNull()?.timestampMillis
                ?: wallClockTimeSource(),
            syncStartMillis = attempt.uploadStartMillis,
            idleTimeMillis = waitDuration
        )
    }

    companion object {
        /**
         * List of HTTP response codes from the telemetry service that are considered recoverable by
         * deferring the upload
         */
        private val DEFERRED_ERROR_CODES =
            listOf(401, 403, 407, 429, 500, 503, 504)

        object DeferralReasons {
            /**
             * The upload failed in a way that is considered recoverable and the whole workflow is
             * deferred for reattempting the operation at a later time.
             */
            const val NO_INTERNET = "No network connection available"

            /**
             * The upload failed in a way that is considered recoverable and the whole workflow is
             * deferred for reattempting the operation at a later time.
             */
            const val CONNECTION_PROBLEMS = "Unable to connect to the service endpoint"

            /**
             * The upload failed in a way that is considered recoverable and the whole workflow is
             * deferred for reattempting the operation at a later time.
             */
            const val TIMEOUT = "Timeout waiting for service response"

            /**
             * The upload failed in a way that is considered recoverable and the whole workflow is
             * deferred for reattempting the operation at a later time.
             */
            const val CANNOT_AUTHENTICATE = "Unable to fetch authentication credentials for service request"

            /**
             * The upload failed in a way that is considered recoverable and the whole workflow is
             * deferred for reattempting the operation at a later time.
             */
            fun serviceError(statusCode: Int) = "Service returned HTTP-${statusCode} response"
        }
    }
}
