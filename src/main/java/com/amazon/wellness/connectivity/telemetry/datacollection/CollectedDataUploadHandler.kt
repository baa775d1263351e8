package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.queue.AsynchronousProcessor
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.telemetry.PlatformInfo
import com.amazon.wellness.connectivity.telemetry.Request
import com.amazon.wellness.connectivity.telemetry.TelemetryClient
import com.amazon.wellness.connectivity.telemetry.TelemetryException
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedDataUploaderMetrics.build
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.datapipeline.DataPipelineEvent
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.network.AxleNetwork
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazonaws.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date

private typealias CollectedDataUploadQueueProcessor =
    AsynchronousProcessor<CollectedDataUploadContext>

/**
 * A Coroutine-based processor that works on the queue container and dispatches to the client
 * in order to process any data that is available.
 *
 * It listens to the queue container, taking batches as they are made available and validating
 * the checksum for the collected data. Valid data is uploaded by the client and the result is
 * parsed.
 *
 * Errors are logged and metrics emitted where appropriate.
 */
internal class CollectedDataUploadHandler(
    collectedDataQueueContainer: UserBoundQueueContainer<CollectedAccessoryData>,
    private val client: TelemetryClient<CollectedDataUploadContext, CollectedAccessoryData>,
    private val syncEventOrchestrator: SyncEventOrchestrator<DataCollectionStage>,
    private val buildInfo: BuildInfo,
    private val authentication: Authentication,
    private val pipelineDiagnostics: DataPipelineDiagnostics,
    private val androidPlatformVersion: String,
    metricsFactory: Metrics,
    logger: Logger,
    private val wallClockTimeSource: () -> Long = { System.currentTimeMillis() }
) : CollectedDataUploader {
    private val logger = ScopedLogger(logger, "DataCollection", "CollectedDataUploader")
    private val metrics = ServiceMetrics(metricsFactory, "CollectedDataUploader")

    /** When a batch is shipped, this traces information about its upload attempt */
    private var ongoingUploadAttempt: InProgressCollection? = null

    /** The queue processor that powers uploading collected data. */
    private val queueProcessor: CollectedDataUploadQueueProcessor by lazy {
        QueueProcessorFactory(
            this,
            collectedDataQueueContainer,
            logger,
        )()
    }

    /** Begin processing the queue. Wraps the public user methods of [AsynchronousProcessor]. */
    override suspend fun startProcessing(context: CollectedDataUploadContext) =
        queueProcessor.startProcessing(context)

    /** Pause processing the queue. Wraps the public user methods of [AsynchronousProcessor]. */
    override suspend fun pauseProcessing() = queueProcessor.pauseProcessing()

    /** Get the current processing state. Wraps the public user methods of [AsynchronousProcessor]. */
    override suspend fun getState(): ProcessorState<CollectedDataUploadContext> =
        queueProcessor.getState()

    /**
     * Provides the logic for processing the next batch of data.
     *
     * * Computes the SHA-256 checksum for the data and validates it against the stored hash.
     * * If that fails, return an error.
     * * If the batch is valid, user authentication data is collected
     * * Using the collected authentication data the batch is uploaded to a backend
     * * The intermediate attempts are recorded and will later be summarized
     */
    internal suspend fun onProcessNextBatch(
        context: CollectedDataUploadContext,
        queueItems: ProcessorInput<CollectedAccessoryData>
    ): ProcessorResult {
        // single() throws unless the batch holds exactly one item, so this handler only works when
        // the queue hands over one block per batch.
        val itemToUpload = queueItems.batch.single()
        val toUpload = itemToUpload.content

        /*
         * createNewTraceState is a flag that determines if a fresh upload start time is recorded:
         * there is no upload attempt yet, or the last outcome of the attempt was deferred.
         */
        val createNewTraceState =
            ongoingUploadAttempt == null ||
                ongoingUploadAttempt!!.uploadOutcomes.lastOrNull() is UploadOutcome.Deferred
        /*
         * An upload attempt for a different trace is finished and a new one is started.
         * An upload attempt for the same trace is continued.
         */
        if (ongoingUploadAttempt == null) {
            // Nothing to do
        } else if (ongoingUploadAttempt!!.traceId != toUpload.metadata.traceId) {
            // A block from a new trace means the previous trace has no more blocks coming, so its
            // collected outcomes are summarized and reported before tracking restarts.
            reportUploadFinished(ongoingUploadAttempt!!)
            ongoingUploadAttempt = null
        }

        // Init an upload attempt if needed, and track it.
        val uploadAttempt =
            ongoingUploadAttempt?.let {
                // Copy the existing trace key over
                it.copy(
                    uploadStartMillis =
                        if (createNewTraceState) wallClockTimeSource() else it.uploadStartMillis,
                    previousStageCompletionMillis = itemToUpload.metadata.created.time
                )
            }
                ?: InProgressCollection(
                    traceId = toUpload.metadata.traceId,
                    collectionStartMillis = toUpload.metadata.collectionStartMillis,
                    uploadStartMillis = wallClockTimeSource(),
                    previousStageCompletionMillis = itemToUpload.metadata.created.time,
                    uploadOutcomes = listOf()
                )
                    .also {
                        // This assignment is overwritten just below, where the chosen attempt is
                        // stored whichever branch produced it.
                        ongoingUploadAttempt =
                            it // Persist the newly created upload attempt into context.
                    }
        ongoingUploadAttempt = uploadAttempt

        // Update that the upload is in progress
        reportUploadInProgress(uploadAttempt)

        // Store the result of the upload to track progress.
        val result = uploadSingleBlock(context, toUpload)
        // Outcomes accumulate per trace in arrival order; the last entry decides whether the next
        // call starts a fresh upload timer, and the whole list decides the final stage state.
        val retainedUploadAttempt = uploadAttempt.copy(uploadOutcomes = uploadAttempt.uploadOutcomes + result)
        ongoingUploadAttempt = retainedUploadAttempt

        // Only an Error names the item id as failed; Success and Deferred return without ids, so
        // deferral does not mark the block as failed.
        return when (result) {
            // If the data was successfully uploaded, nothing else to do.
            is UploadOutcome.Success -> ProcessorResult.Success
            // Track the error so that it can get logged.
            is UploadOutcome.Error -> ProcessorResult.Failure(result.error, setOf(itemToUpload.id))
            // Update the sync orchestrator to pause other events until enough time passes.
            is UploadOutcome.Deferred -> {
                // Diagnostics for a pause are logged here, while the attempt stays tracked so that
                // later blocks of the same trace keep adding to its outcomes.
                reportDiagnostics(retainedUploadAttempt, StageState.DEFERRED)
                // The deferral uses the outcome's timestamp, so the pause is measured from when
                // the failure was seen.
                syncEventOrchestrator.deferAllSyncs(
                    DataCollectionStage.UPLOAD_TO_CLOUD,
                    result.timestampMillis
                )
                // Instruct the queue processor to wind down.
                ProcessorResult.NoOp
            }
        }
    }

    /** Report that uploading has completed, which is used for diagnostics. */
    internal suspend fun onProcessingCompleted() {
        // Flushes whatever trace is still tracked; when nothing was processed this does nothing,
        // and clearing afterwards keeps a second call from reporting the same trace twice.
        ongoingUploadAttempt?.let { reportUploadFinished(it) }
        ongoingUploadAttempt = null
    }

    /**
     * Helper to validate the checksum and make a service call to upload the data.
     *
     * If any errors occur, they are logged during this method.
     */
    internal suspend fun uploadSingleBlock(
        context: CollectedDataUploadContext,
        toUpload: CollectedAccessoryData
    ): UploadOutcome =
        decorateOutcome(
            metrics,
            CollectedDataUploaderMetrics.Method.UPLOAD_SINGLE_BLOCK,
        ) { metricEvent ->
            // First validate the checksum...
            val traceId = toUpload.metadata.traceId
            // The ordinal is tagged on every outcome so diagnostics can point at the exact block
            // that failed or paused.
            val blockOrdinal = toUpload.metadata.ordinal
            metricEvent.addString("TraceId", traceId)
            metricEvent.addString("ContextTraceId", context.traceId)
            metricEvent.addString("ContextDataType", context.dataType.serializedValue)
            // Only a checksum mismatch is caught here; any other exception from validation leaves
            // the method uncaught, though decorateOutcome still records its metric event.
            try {
                // Checksums may optionally be computed
                if (toUpload.sha256Checksum != null) {
                    // Both checksum counters are written on each path, so every event carries the
                    // same schema, for example CHECKSUM_MISMATCH = 0.0 on a match.
                    validateChecksum(toUpload, toUpload.sha256Checksum)
                    metricEvent.addCounter(CollectedDataUploaderMetrics.Counter.CHECKSUM_MISMATCH.value, 0.0)
                } else {
                    // Missing checksums are logged as errors but do not block the upload; the data
                    // is sent unverified.
                    logger.error(
                        "[$traceId] Skipping checksum computation because there was no checksum stored."
                    )
                    metricEvent.addCounter(
                        CollectedDataUploaderMetrics.Counter.CHECKSUM_UNAVAILABLE.value,
                        1.0
                    )
                }
            } catch (e: TelemetryException.ChecksumMismatchException) {
                metricEvent.addCounter(CollectedDataUploaderMetrics.Counter.CHECKSUM_MISMATCH.value, 1.0)
                logger.error(
                    "[$traceId] Failing upload for block $blockOrdinal because of a checksum mismatch",
                    e
                )
                // A mismatch fails the block rather than deferring it, because retrying the same
                // bytes cannot change the digest.
                return@decorateOutcome UploadOutcome.Error(e, blockOrdinal, wallClockTimeSource())
            }

            // Next, check for internet connectivity before making the request.
            val status =
                AxleNetwork.getStatus()
            // The connectivity check runs after validation, so corrupt blocks fail even when
            // offline, while valid ones defer instead of burning a failed attempt.
            if (!status.isInternetReachable) {
                logger.error(
                    "[$traceId] Cannot upload collected ${toUpload.type.serializedValue} data without a network connection."
                )
                metricEvent.addCounter(CollectedDataUploaderMetrics.Counter.NO_INTERNET.value, 1.0)
                // The reason text matches DeferralReasons.NO_INTERNET, keeping deferral messages
                // consistent in diagnostics.
                return@decorateOutcome UploadOutcome.Deferred("No network connection available", blockOrdinal, wallClockTimeSource())
            }

            // The request always carries exactly one block, matching the single-item batch taken
            // above.
            val requestPayload = listOf(toUpload)
            val platformInfo = PlatformInfo(authentication.dsn, buildInfo, androidPlatformVersion)
            val request = Request.PutRequest(context, platformInfo, requestPayload)

            val result =
                try {
                    instrumentedServiceCall(
                        metricEvent,
                        CollectedDataUploaderMetrics.Operation.SERVICE_PUT,
                    ) {
                        // Validation has completed, now upload the data.
                        client.putTelemetryData(request)
                    }
                } catch (error: TelemetryException) {
                    // Only TelemetryException is mapped to an outcome; other exceptions escape
                    // this method after instrumentedServiceCall has recorded them.
                    return@decorateOutcome error.toUploadOutcome(traceId, blockOrdinal)
                }

            logger.info(
                "[$traceId] Received HTTP-${result.httpStatusCode} response from uploading the collected data. " +
                    "RequestId: ${result.requestId}; Message: ${result.message}"
            )
            metricEvent.addString("HttpStatusCode", result.httpStatusCode.toString())
            metricEvent.addString("RequestId", result.requestId)
            // The timestamp taken here becomes the completion time that decorateOutcome subtracts
            // to compute the latency.
            UploadOutcome.Success(blockOrdinal, wallClockTimeSource())
        }

    /**
     * Validates the SHA-256 checksum against the collected raw data. It is expected the [toValidate]'s
     * [CollectedAccessoryData.rawBase64Data] has been populated.
     *
     * Returns normally if the checksum was valid, otherwise the [TelemetryException] explains the
     * issue.
     */
    private fun validateChecksum(
        toValidate: CollectedAccessoryData,
        expectedSha256Checksum: String?
    ) {
        val traceId = toValidate.metadata.traceId
        val digest =
            try {
                // getInstance returns a new digest, so reset() only makes the empty starting state
                // explicit.
                MessageDigest.getInstance("SHA-256").apply { reset() }
            } catch (e: NoSuchAlgorithmException) {
                logger.error(
                    "[$traceId] Cannot validate stored checksum since the digest algorithm is unavailable",
                    e
                )
                // A missing algorithm is reported as a mismatch so the caller's single catch
                // handles it and fails the block.
                throw TelemetryException.ChecksumMismatchException(
                    "Digest algorithm SHA-256 unavailable",
                    e
                )
            }
        // The raw Base64 payload is decoded to bytes, hashed, and the hash is Base64-encoded
        // again, so the stored checksum is compared as Base64 text, not hex.
        val checksumDigest =
            String(
                Base64.encode(
                    digest.digest(Base64.decode(toValidate.rawBase64Data.toByteArray(StandardCharsets.UTF_8)))
                ),
                StandardCharsets.UTF_8
            )
        // A null expected checksum never matches, since the computed string is never null.
        if (checksumDigest != expectedSha256Checksum) {
            throw TelemetryException.ChecksumMismatchException(
                "The checksum for the data being processed did not match the expected value. " +
                    "Expected: $expectedSha256Checksum; Computed: $checksumDigest"
            )
        }
        logger.info("[$traceId] Checksum for data being processed matched! $checksumDigest")
    }

    /**
     * Given a [TelemetryException], decide how to report it.
     */
    private fun TelemetryException.toUploadOutcome(traceId: String, ordinal: Int): UploadOutcome {
        // Transient conditions (timeout, connection, credentials, some HTTP codes) defer so the
        // data is retried later; request and client errors fail the block since a retry would
        // repeat them.
        return when (this) {
            is TelemetryException.MalformedRequestException -> {
                logger.error(
                    "[$traceId] Error with request to upload data because of bad fields: ${this.fields}",
                    this
                )
                // Errors fail the block
                UploadOutcome.Error(this, ordinal, wallClockTimeSource())
            }
            is TelemetryException.TimeoutException -> {
                logger.error(
                    "[$traceId] Timed out attempting to upload collected data, pausing",
                    this
                )
                UploadOutcome.Deferred("Timeout waiting for service response", ordinal, wallClockTimeSource())
            }
            is TelemetryException.ConnectionException -> {
                logger.error(
                    "[$traceId] Encountered connection issues when attempting to upload collected data, pausing",
                    this
                )
                UploadOutcome.Deferred("Unable to connect to the service endpoint", ordinal, wallClockTimeSource())
            }
            is TelemetryException.AuthenticationException -> {
                logger.error(
                    "[$traceId] Error fetching credentials before making the request, pausing",
                    this
                )
                UploadOutcome.Deferred(DeferralReasons.CANNOT_AUTHENTICATE, ordinal, wallClockTimeSource())
            }
            is TelemetryException.ClientException -> {
                logger.error(
                    "[$traceId] Unexpected client error uploading collected data, failing the block",
                    this
                )
                UploadOutcome.Error(this, ordinal, wallClockTimeSource())
            }
            is TelemetryException.ServiceException -> {
                logger.error(
                    "[$traceId] Error response received from the service when uploading collected data",
                    this
                )
                val errorCode = this.httpStatusCode
                // For example, 503 defers with "Service returned HTTP-503 response", while 400 or
                // 404 fails the block.
                if (DEFERRED_ERROR_CODES.contains(errorCode)) {
                    UploadOutcome.Deferred(DeferralReasons.serviceError(errorCode), ordinal, wallClockTimeSource())
                } else {
                    UploadOutcome.Error(this, ordinal, wallClockTimeSource())
                }
            }
        }
    }

    /**
     * Given the [ServiceMetrics] implementation and a block of work to run, run the block with an
     * associated [MetricEvent].
     *
     * By default the 'Time' metric is created with the duration of the block. Furthermore, counter
     * metrics are created using the [UploadOutcome.counterMetric]. All other possible outcomes are
     * also added with a `0.0` value. This enables easier parsing and aggregation of metrics (so that
     * every event emitted has the same schema).
     *
     * If the result of the call determine an error should be reported, then such is the
     * responsibility of this block to emit.
     */
    private inline fun decorateOutcome(
        serviceMetrics: ServiceMetrics,
        operation: CollectedDataUploaderMetrics.Method,
        block: (MetricEvent) -> UploadOutcome,
    ): UploadOutcome {
        val metricsFactory = serviceMetrics.metrics
        val metricEvent = metricsFactory.createMetricEvent(serviceMetrics.serviceName, operation.value)
        try {
            // Time the initiation of the request and building the response.
            val initiatedTime = wallClockTimeSource()
            // Run the block with the metric event
            val outcome = block(metricEvent)
            // Duration ends at the outcome's own timestamp, not at return time, so any work done
            // in the block after stamping the outcome is excluded.
            val completedTime = outcome.timestampMillis
            val duration = (completedTime - initiatedTime).toDouble()

            metricEvent.addTimer("Time", duration)
            when (outcome) {
                is UploadOutcome.Success -> {
                    metricEvent.addTimer(CollectedDataUploaderMetrics.Latency.SUCCESS.value, duration)
                }
                else -> metricEvent.addTimer(CollectedDataUploaderMetrics.Latency.ERROR.value, duration)
            }
            // Every outcome counter is written on each event: the selected one as 1.0 and all
            // others as 0.0, so aggregations see a fixed set of keys.
            val unselectedMetrics = CollectedDataUploaderMetrics.UploadOutcomeCounter.values().toSet() - outcome.counterMetric
            metricEvent.addCounter(outcome.counterMetric.value, 1.0)
            for (metric in unselectedMetrics) {
                metricEvent.addCounter(metric.value, 0.0)
            }
            return outcome
        } finally {
            // Always record the metric event after the block has finished
            metricsFactory.recordMetric(metricEvent, null)
        }
    }

    /**
     * Given a [MetricEvent] and a block of work to run, run the block and record its metrics on
     * the event.
     *
     * A 'Time' metric is created with the duration of the block. Additionally, the elapsed time is
     * added to the appropriate latency metric based on whether the block threw an [Exception]
     * (`Latency.[Error|Success]`).
     *
     * If the block returns normally, then the [CollectedDataUploaderMetrics.Counter.SUCCESS]
     * counter is incremented. If the block throws an [Exception], then the
     * [CollectedDataUploaderMetrics.Counter.ERROR] counter is incremented and the [Exception] is
     * propagated onward.
     */
    @Suppress("TooGenericExceptionCaught")
    private inline fun <T> instrumentedServiceCall(
        metricEvent: MetricEvent,
        operation: CollectedDataUploaderMetrics.Operation,
        block: () -> T
    ): T {
        // Initiated time uses the injectable clock, while the inner timer below uses Date, so only
        // these latency timers follow a test clock.
        val initiatedTime = wallClockTimeSource()
        try {
            // Record a timer for the duration of the `block`.
            val durationMetric = build(operation.value, "Time")
            val successMetric = build(operation.value, CollectedDataUploaderMetrics.Counter.SUCCESS.value)
            val startTime = Date().time
            var errorMetric: String? = null
            val r =
                try {
                    try {
                        block()
                    } catch (ex: Throwable) {
                        // Recording the error name before rethrowing lets the finally block tell a
                        // failure from a success without a second flag.
                        errorMetric = "Error.${ex.javaClass.simpleName}"
                        throw ex
                    } finally {
                        // Success is written as 0.0 on failure so success-rate aggregations still
                        // see the key on every event.
                        if (errorMetric == null) {
                            metricEvent.addCounter(successMetric, 1.0)
                        } else {
                            metricEvent.addCounter(successMetric, 0.0)
                            metricEvent.addCounter(errorMetric, 1.0)
                            metricEvent.addCounter("$successMetric.$errorMetric", 1.0)
                        }
                    }
                } finally {
                    // The inner timer is always written, whether the block returned or threw.
                    metricEvent.addTimer(durationMetric, (Date().time - startTime).toDouble())
                }
            metricEvent.addTimer(
                build(operation.value, CollectedDataUploaderMetrics.Latency.SUCCESS.value),
                (wallClockTimeSource() - initiatedTime).toDouble()
            )
            // Success latency is added only on normal return; the catch below adds the error
            // latency instead, so exactly one of the two is set.
            return r
        } catch (exception: Exception) {
            /*
             * A counter for the exception type is produced. If it is a
             * [TelemetryException.ServiceException], the counter is for the HTTP error code instead.
             */
            metricEvent.addTimer(
                build(operation.value, CollectedDataUploaderMetrics.Latency.ERROR.value),
                (wallClockTimeSource() - initiatedTime).toDouble()
            )
            // Service errors are keyed by HTTP status, for example an error counter suffixed 503,
            // so status codes can be told apart; other errors are keyed by class name.
            when (exception) {
                is TelemetryException.ServiceException -> {
                    metricEvent.addString("RequestId", exception.requestId)
                    metricEvent.addString("HttpStatusCode", exception.httpStatusCode.toString())
                    metricEvent.addCounter(
                        build(
                            operation.value,
                            CollectedDataUploaderMetrics.Counter.ERROR.value,
                            exception.httpStatusCode.toString()
                        ),
                        1.0
                    )
                }
                else -> {
                    metricEvent.addCounter(
                        build(
                            operation.value,
                            CollectedDataUploaderMetrics.Counter.ERROR.value,
                            exception::class.simpleName
                                ?: CollectedDataUploaderMetrics.Counter.UNKNOWN_EXCEPTION.value
                        ),
                        1.0
                    )
                }
            }
            // The cause's class, when present, is tagged as ErrorReason to expose the wrapped
            // failure behind the exception.
            exception.cause?.let {
                metricEvent.addString(
                    "ErrorReason",
                    it::class.simpleName ?: CollectedDataUploaderMetrics.Counter.UNKNOWN_EXCEPTION.value
                )
            }
            // Rethrown so the caller decides the outcome; this helper only records metrics.
            throw exception
        }
    }

    /** Reports the diagnostics for an in-progress collection. */
    private fun reportDiagnostics(inProgress: InProgressCollection, endState: StageState) {
        // Counts come from the whole outcome list of the trace, for example Success, Deferred,
        // Error gives 3 attempts, 1 pause, 1 failed block.
        val metadata = mapOf(
            PipelineDiagnostics.UPLOADS_ATTEMPTED to inProgress.uploadOutcomes.size,
            PipelineDiagnostics.PAUSES to inProgress.uploadOutcomes.filterIsInstance<UploadOutcome.Deferred>().size,
            PipelineDiagnostics.FAILED_BLOCKS to inProgress.uploadOutcomes.filterIsInstance<UploadOutcome.Error>().size
        )
        val reportMessages: MutableList<String> = mutableListOf("TraceId: ${inProgress.traceId}")

        // If the stage yielded an error, report it.
        when (endState) {
            // Stack traces are attached only for end states that include failures, keeping success
            // events small.
            StageState.COMPLETE_WITH_ERROR, StageState.FAILED -> {
                for (failedBlock in inProgress.uploadOutcomes.filterIsInstance<UploadOutcome.Error>()) {
                    val exceptionName = failedBlock.error::class.simpleName
                        ?: CollectedDataUploaderMetrics.Counter.UNKNOWN_EXCEPTION.value

                    reportMessages += "${PipelineDiagnostics.BLOCK_INDEX} ${failedBlock.ordinal}:"
                    reportMessages += "${CollectedDataUploaderMetrics.Counter.ERROR}: $exceptionName"

                    reportMessages += "${PipelineDiagnostics.ERROR_DETAILS}: \n${failedBlock.error}"
                    reportMessages += failedBlock.error
                        .stackTrace
                        .joinToString("\n") { frame ->
                            "   - ${frame.className}.${frame.methodName} (${frame.fileName}:${frame.lineNumber})"
                        }
                }
            }
            // Only the most recent pause is described, since earlier pauses of the trace were
            // already reported when they happened.
            StageState.DEFERRED -> {
                // If the event has been deferred, note the most recent reason.
                inProgress.uploadOutcomes
                    .filterIsInstance<UploadOutcome.Deferred>()
                    .lastOrNull()
                    ?.let {
                        reportMessages += "${PipelineDiagnostics.BLOCK_INDEX} ${it.ordinal}:"
                        reportMessages += "${PipelineDiagnostics.DEFERRAL_REASON}: ${it.reason}"
                    }
            }
            else -> {
                logger.debug("No diagnostics to report for ${endState.stateName}")
            }
        }
        // Without outcomes the current time is used as the end, giving a duration measured up to
        // now.
        val endTime =
            inProgress.uploadOutcomes.lastOrNull()?.timestampMillis ?: wallClockTimeSource()
        // Measured from uploadStartMillis, which is reset after each deferral, so a resumed trace
        // reports time since resuming.
        val duration = endTime - inProgress.uploadStartMillis

        pipelineDiagnostics.logEvent(
            listOf(
                DataPipelineEvent(
                    epochTime = endTime,
                    eventType = PipelineDiagnostics.EVENT_TYPE,
                    metadata = metadata,
                    messages = reportMessages,
                    result = diagnosticsResultFor(endState),
                    durationMs = duration
                )
            )
        )
    }

    /** Determines how to report the result of an upload attempt. Used for diagnostics. */
    private fun diagnosticsResultFor(state: StageState): String {
        return when (state) {
            StageState.COMPLETE -> "Success"
            StageState.COMPLETE_WITH_ERROR -> "PartialSuccess"
            StageState.DEFERRED -> "Paused"
            else -> state.stateName
        }
    }

    /** Report that uploading has started. **/
    private suspend fun reportUploadInProgress(attemptInProgress: InProgressCollection) {
        syncEventOrchestrator.reportEvent(
            traceId = attemptInProgress.traceId,
            stage = DataCollectionStage.UPLOAD_TO_CLOUD,
            updatedState = StageState.IN_PROGRESS,
            eventTimeMillis = wallClockTimeSource(),
            syncStartMillis = attemptInProgress.collectionStartMillis
        )
    }

    /** Report that the current upload attempt has finished. **/
    private suspend fun reportUploadFinished(attemptInProgress: InProgressCollection) {
        val result = attemptInProgress.uploadOutcomes
        // The gap between the previous stage finishing and the upload starting is clamped at zero,
        // so clock skew cannot report a negative wait.
        val elapsedMillis = (attemptInProgress.uploadStartMillis - attemptInProgress.previousStageCompletionMillis)
            .coerceAtLeast(0)

        /*
         * Complete if no block failed and some succeeded (deferrals are not counted), partially
         * complete if some did, otherwise failed.
         */
        val state =
            if (result.none { it is UploadOutcome.Error } && (result.isEmpty() || result.any { it is UploadOutcome.Success })) StageState.COMPLETE
            else if (result.any { it is UploadOutcome.Success }) StageState.COMPLETE_WITH_ERROR
            else StageState.FAILED

        // Diagnostics are logged before the orchestrator event so both use the same outcome list
        // and state.
        reportDiagnostics(attemptInProgress, state)

        syncEventOrchestrator.reportEvent(
            traceId = attemptInProgress.traceId,
            stage = DataCollectionStage.UPLOAD_TO_CLOUD,
            updatedState = state,
            eventTimeMillis = attemptInProgress.uploadOutcomes.lastOrNull()?.timestampMillis ?: wallClockTimeSource(),
            syncStartMillis = attemptInProgress.collectionStartMillis,
            idleTimeMillis = elapsedMillis
        )
    }

    companion object {
        /**
         * HTTP status codes from the service that defer the upload instead of failing the block.
         */
        private val DEFERRED_ERROR_CODES = listOf(
            401, // Unauthorized
            403, // Forbidden
            407, // Proxy authentication required
            429, // Too many requests
            500, // Internal server error
            503, // Service unavailable
            504 // Gateway timeout
        )

        /**
         * Holds generic event message definitions that can be used to consistently describe
         * why blocks are pending.
         */
        internal object DeferralReasons {
            const val CANNOT_AUTHENTICATE = "Unable to fetch authentication credentials for service request"
            const val CONNECTION_PROBLEMS = "Unable to connect to the service endpoint"
            const val TIMEOUT = "Timeout waiting for service response"
            const val NO_INTERNET = "No network connection available"
            fun serviceError(code: Int) = "Service returned HTTP-$code response"
        }

        /**
         * Definitions used when reporting diagnostics.
         */
        private object PipelineDiagnostics {
            const val EVENT_TYPE = "DataCollectionUpload"
            const val UPLOADS_ATTEMPTED = "UploadsAttempted"
            const val PAUSES = "UploadPauseCount"
            const val FAILED_BLOCKS = "FailedBlockCount"
            const val BLOCK_INDEX = "At Block"
            const val ERROR_DETAILS = "ErrorDetails"
            const val DEFERRAL_REASON = "DeferralReason"
        }
    }
}
