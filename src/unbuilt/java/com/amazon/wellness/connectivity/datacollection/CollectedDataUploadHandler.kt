/*
 * Uploads queued blocks of collected accessory data one at a time and tracks, per trace ID, how
 * the upload of each collection is going. The queue processor calls onProcessNextBatch for each
 * block and onProcessingCompleted at the end. The mutable ongoingUploadAttempt field carries a
 * collection's block outcomes between those calls until a block with another trace ID arrives or
 * processing completes, and then reportUploadFinished emits the final stage state. Each block
 * passes through a checksum check, a network check and an instrumented service call. The result
 * becomes a success, error or deferred outcome, which drives metrics, pipeline diagnostics and the
 * sync orchestrator.
 */
package com.amazon.wellness.connectivity.datacollection

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.queue.AsynchronousProcessor
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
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

/**
 * Processes the queue of collected data uploads one block at a time. Blocks from the same collection share a
 * trace ID; when a block with a new trace ID arrives, the upload of the previous collection is reported as
 * finished before tracking of the new one begins.
 */
class CollectedDataUploadHandler(
    collectedDataQueueContainer: UserBoundQueueContainer<CollectedAccessoryData>,
    private val client: CollectedDataClient,
    private val syncEventOrchestrator: SyncEventOrchestrator<DataCollectionStage>,
    private val buildInfo: BuildInfo,
    private val authentication: Authentication,
    private val pipelineDiagnostics: DataPipelineDiagnostics,
    private val androidPlatformVersion: String,
    metricsFactory: Metrics,
    logger: Logger,
    private val wallClockTimeSource: () -> Long = { System.currentTimeMillis() },
) : CollectedDataUploader {
    // Status codes are checked with `in` against this list, so a ServiceException with any code
    // not listed here becomes a block error instead of a deferral.
    companion object {
        /**
         * Any error codes from the service that should result in pausing collected data uploads
         * to be retried later.
         */
        private val DEFERRED_ERROR_CODES = listOf(
            401, // Bad/Expired Credentials
            403, // Forbidden request
            407, // Need proxy authentication
            429, // Throttling
            500, // Generic failure
            503, // Service unavailable
            504, // Gateway timeout
        )

        /**
         * High-level reasons the upload might require pausing.
         */
        object DeferralReasons {
            // These strings become the reason on a deferred outcome and are written into the
            // diagnostics details as the deferral reason.
            const val CANNOT_AUTHENTICATE = "Unable to fetch authentication credentials for service request"
            const val NO_INTERNET = "No network connection available"
            const val CONNECTION_PROBLEMS = "Unable to connect to the service endpoint"
            const val TIMEOUT = "Timeout waiting for service response"

            // Builds the deferral reason for a deferrable status code; for example, 429 gives
            // "Service returned HTTP-429 response".
            fun serviceError(statusCode: Int): String = "Service returned HTTP-$statusCode response"
        }

        /**
         * Metric and detail keys for the DataPipelineEvent that reportDiagnostics logs;
         * BLOCK_INDEX prefixes the ordinal of the block an error or deferral belongs to.
         */
        private object PipelineDiagnostics {
            const val EVENT_TYPE = "DataCollectionUpload"
            const val UPLOADS_ATTEMPTED = "UploadsAttempted"
            const val PAUSES = "UploadPauseCount"
            const val FAILED_BLOCKS = "FailedBlockCount"
            const val DEFERRAL_REASON = "DeferralReason"
            const val ERROR_DETAILS = "ErrorDetails"
            const val BLOCK_INDEX = "At Block"
        }
    }

    // Wraps the injected logger with fixed scope names, so every message from this class carries
    // the same tags.
    private val logger = ScopedLogger(logger, "DataCollection", "CollectedDataUploader")
    private val metrics = ServiceMetrics(metricsFactory, "CollectedDataUploader")

    // Created on first access, so the queue processor only exists once one of the three delegating
    // methods below is first called. It hands blocks over one at a time, which onProcessNextBatch
    // depends on.
    private val queueProcessor: AsynchronousProcessor<CollectedDataUploadContext> by lazy {
        collectedDataQueueContainer.createQueueProcessor(
            name = "CollectedDataUpload",
            batchSize = 1,
            syncMethod = CollectedDataUploadHandler::onProcessNextBatch,
            completionMethod = CollectedDataUploadHandler::onProcessingCompleted,
            processor = this,
            logger = logger,
        )
    }

    override suspend fun startProcessing(context: CollectedDataUploadContext) {
        queueProcessor.startProcessing(context)
    }

    override suspend fun pauseProcessing() {
        queueProcessor.pauseProcessing()
    }

    override suspend fun getState(): ProcessorState<CollectedDataUploadContext> = queueProcessor.getState()

    // Holds the collection whose blocks are being uploaded, with the outcomes gathered so far. It
    // is null before the first block and after onProcessingCompleted. It is replaced by a new copy
    // after each step, never mutated in place.
    private var ongoingUploadAttempt: InProgressCollection? = null

    /**
     * Called per block entered to the upload queue. Handles initiating the upload of this block
     * via the [CollectedDataClient] and checks the outcome of the operation.
     */
    internal suspend fun onProcessNextBatch(
        context: CollectedDataUploadContext,
        queueItems: ProcessorInput<CollectedAccessoryData>,
    ): ProcessorResult {
        // single() throws unless the batch holds exactly one item, which the batchSize of 1 above
        // keeps true.
        val toProcess = queueItems.batch.single()

        val outcome = ongoingUploadAttempt?.let { ongoingAttempt ->
            // Also reset the upload start time if the previous block we've seen was deferred.
            val resetAttemptStart = ongoingAttempt.uploadOutcomes.lastOrNull() is UploadOutcome.Deferred

            // If we've started processing a new collection attempt, handle reporting the state
            // of the prior one and instantiate a new one to track the state of the current ones.
            if (ongoingAttempt.traceId != toProcess.content.metadata.traceId) {
                // The previous collection is reported finished before the new one is tracked. For
                // blocks with trace IDs A, A, B, the arrival of B reports A's final state and then
                // starts a fresh InProgressCollection for B.
                reportUploadFinished(ongoingAttempt)
                null // clear this attempt so we fall back to instantiating a new one
            } else {
                // For a same-trace block after a deferral, the upload start moves to now, so a
                // block resumed at 20_000 after a pause begun at 5_000 measures duration from
                // 20_000. previousStageCompletionMillis always follows the newest block's creation
                // time.
                ongoingAttempt.copy(
                    uploadStartMillis = if (resetAttemptStart) wallClockTimeSource() else ongoingAttempt.uploadStartMillis,
                    previousStageCompletionMillis = toProcess.metadata.created.time,
                )
            }
        } ?: InProgressCollection(
            traceId = toProcess.content.metadata.traceId,
            collectionStartMillis = toProcess.content.metadata.collectionStartMillis,
            uploadStartMillis = wallClockTimeSource(),
            previousStageCompletionMillis = toProcess.metadata.created.time,
            uploadOutcomes = listOf(),
        )
        // The attempt is stored before the upload runs. If uploadSingleBlock throws, the stored
        // attempt still lacks this block's outcome, and a later completion reports it without that
        // block.
        ongoingUploadAttempt = outcome
        reportUploadInProgress(outcome)

        val toAppend = uploadSingleBlock(context, toProcess.content)

        // The outcome is appended to a copy and stored back, so onProcessingCompleted and the next
        // block see this block's result.
        val currentAttempt = outcome.copy(uploadOutcomes = outcome.uploadOutcomes + toAppend)
        ongoingUploadAttempt = currentAttempt
        return when (toAppend) {
            is UploadOutcome.Success -> ProcessorResult.Success
            is UploadOutcome.Error -> ProcessorResult.Failure(
                toAppend.error,
                setOf(toProcess.id),
            )
            is UploadOutcome.Deferred -> {
                // Diagnostics are logged as paused, and every sync of the upload stage is deferred
                // from the outcome's timestamp. The attempt stays stored, so a later block with
                // the same trace ID resets its upload start.
                currentAttempt.reportDiagnostics(StageState.DEFERRED)
                syncEventOrchestrator.deferAllSyncs(
                    DataCollectionStage.UPLOAD_TO_CLOUD,
                    toAppend.timestampMillis,
                )
                // Return that we're already paused
                ProcessorResult.NoOp
            }
        }
    }

    // Reports the final state of whatever collection is still open and then clears it, so a later
    // run starts a new attempt instead of extending this one.
    internal suspend fun onProcessingCompleted() {
        ongoingUploadAttempt?.let { reportUploadFinished(it) }
        ongoingUploadAttempt = null
    }

    /**
     * Performs the upload and reports the result both in the form of an [UploadOutcome] and
     * by emitting metrics for this individual block tagged with the outcome.
     */
    internal suspend fun uploadSingleBlock(
        context: CollectedDataUploadContext,
        toUpload: CollectedAccessoryData,
    ): UploadOutcome = decorateOutcome(
        serviceMetrics = metrics,
        operation = CollectedDataUploaderMetrics.Method.UPLOAD_SINGLE_BLOCK,
    ) { metricsEvent ->
        val traceId = toUpload.metadata.traceId
        // The ordinal identifies the block within its collection and is carried on every outcome
        // for diagnostics.
        val ordinal = toUpload.metadata.ordinal
        // Both the block's trace ID and the context's trace ID are recorded, since the two can
        // differ.
        metricsEvent.addString("TraceId", traceId)
        metricsEvent.addString("ContextTraceId", context.traceId)
        metricsEvent.addString("ContextDataType", context.dataType.serializedValue)
        try {
            // A missing stored checksum only adds a counter and a log line; the block is still
            // uploaded without validation.
            toUpload.sha256Checksum.also {
                if (it == null) {
                    logger.error("[$traceId] Skipping checksum computation because there was no checksum stored.")
                    metricsEvent.addCounter(CollectedDataUploaderMetrics.Counter.CHECKSUM_UNAVAILABLE.value, 1.0)
                } else {
                    // A match records the mismatch counter as 0.0 so that the metric is present on
                    // every block that had a checksum.
                    validateChecksum(toUpload, toUpload.sha256Checksum)
                    metricsEvent.addCounter(CollectedDataUploaderMetrics.Counter.CHECKSUM_MISMATCH.value, 0.0)
                }
            }
        } catch (err: DataCollectionException.ChecksumMismatchException) {
            metricsEvent.addCounter(CollectedDataUploaderMetrics.Counter.CHECKSUM_MISMATCH.value, 1.0)
            logger.error("[$traceId] Failing upload for block $ordinal because of a checksum mismatch", err)
            // A mismatch, including an unavailable SHA-256 digest, fails the block as an error
            // instead of deferring it, so the block is not resumed by a later sync.
            return@decorateOutcome UploadOutcome.Error(err, ordinal, wallClockTimeSource())
        }

        // The network check runs after the checksum check, so a corrupt block is failed even while
        // offline, while an intact block is deferred with the NO_INTERNET reason.
        if (!AxleNetwork.getStatus().isInternetReachable) {
            logger.error(
                "[$traceId] Cannot upload collected ${toUpload.type.serializedValue} data without a network connection.",
            )
            metricsEvent.addCounter(CollectedDataUploaderMetrics.Counter.NO_INTERNET.value, 1.0)
            return@decorateOutcome UploadOutcome.Deferred(
                DeferralReasons.NO_INTERNET,
                ordinal,
                wallClockTimeSource(),
            )
        }

        // The request wraps this single block together with the upload context and platform
        // details taken from authentication, build info and the Android version string.
        val mqtt5Request = Request.PutRequest(
            context,
            PlatformInfo(
                authentication.dsn,
                buildInfo,
                androidPlatformVersion,
            ),
            listOf(toUpload),
        )

        // Only a DataCollectionException is mapped to an outcome; any other throwable leaves this
        // method, and decorateOutcome still records the metric event in its finally block.
        return@decorateOutcome try {
            // The service call adds its own timers and counters to the same metric event the
            // block-level metrics use.
            metricsEvent.instrumentedServiceCall(CollectedDataUploaderMetrics.Operation.SERVICE_PUT) {
                client.putCollectedData(mqtt5Request)
            }
                .also { putResult ->
                    logger.info(
                        "[$traceId] Received HTTP-${putResult.httpStatusCode} response from uploading the collected data. RequestId: ${putResult.requestId}; Message: ${putResult.message}",
                    )
                    metricsEvent.apply {
                        addString("HttpStatusCode", putResult.httpStatusCode.toString())
                        addString("RequestId", putResult.requestId)
                    }
                }

            // Reaching this line means the client returned without throwing, whatever status code
            // it reported, and the outcome's timestamp ends the block's measured time.
            UploadOutcome.Success(ordinal, wallClockTimeSource())
        } catch (err: DataCollectionException) {
            // The exception's type decides between an error and a deferral; see toUploadOutcome.
            toUploadOutcome(err, traceId, ordinal)
        }
    }

    // Maps each exception type to an outcome. Malformed requests and client errors fail the block,
    // while timeouts, connection problems and credential failures pause uploads. Service errors
    // pause only for the listed status codes.
    private fun toUploadOutcome(
        exception: DataCollectionException,
        traceId: String,
        ordinal: Int,
    ) = when (exception) {
        is DataCollectionException.MalformedRequestException -> {
            logger.error(
                "[$traceId] Error with request to upload data because of bad fields: ${exception.fields}",
                exception,
            )
            UploadOutcome.Error(
                exception,
                ordinal,
                wallClockTimeSource(),
            )
        }
        is DataCollectionException.TimeoutException -> {
            logger.error(
                "[$traceId] Timed out attempting to upload collected data, pausing",
                exception,
            )
            UploadOutcome.Deferred(
                DeferralReasons.TIMEOUT,
                ordinal,
                wallClockTimeSource(),
            )
        }
        is DataCollectionException.ConnectionException -> {
            logger.error(
                "[$traceId] Encountered connection issues when attempting to upload collected data, pausing",
                exception,
            )
            UploadOutcome.Deferred(
                DeferralReasons.CONNECTION_PROBLEMS,
                ordinal,
                wallClockTimeSource(),
            )
        }
        is DataCollectionException.AuthenticationException -> {
            logger.error(
                "[$traceId] Error fetching credentials before making the request, pausing",
                exception,
            )
            UploadOutcome.Deferred(
                DeferralReasons.CANNOT_AUTHENTICATE,
                ordinal,
                wallClockTimeSource(),
            )
        }
        is DataCollectionException.ClientException -> {
            logger.error(
                "[$traceId] Unexpected client error uploading collected data, failing the block",
                exception,
            )
            UploadOutcome.Error(
                exception,
                ordinal,
                wallClockTimeSource(),
            )
        }
        is DataCollectionException.ServiceException -> {
            logger.error(
                "[$traceId] Error response received from the service when uploading collected data",
                exception,
            )
            // For example, a 503 is deferred with reason "Service returned HTTP-503 response",
            // while a 400 becomes an error outcome carrying the exception.
            if (exception.httpStatusCode in DEFERRED_ERROR_CODES) {
                UploadOutcome.Deferred(
                    DeferralReasons.serviceError(exception.httpStatusCode),
                    ordinal,
                    wallClockTimeSource(),
                )
            } else {
                // Status codes that aren't listed as deferrable fail the block.
                UploadOutcome.Error(
                    exception,
                    ordinal,
                    wallClockTimeSource(),
                )
            }
        }
    }

    // Wraps one block's work in a metric event and always records that event, even when the block
    // throws, because of the finally below.
    private inline fun decorateOutcome(
        serviceMetrics: ServiceMetrics,
        operation: CollectedDataUploaderMetrics.Method,
        block: (MetricEvent) -> UploadOutcome,
    ): UploadOutcome {
        val metricsEvent = serviceMetrics.metrics.createMetricEvent(serviceMetrics.serviceName, operation.value)
        try {
            val startMillis = wallClockTimeSource()
            val outcome = block(metricsEvent)
            // The duration runs from just before the block to the timestamp stored on the outcome.
            // For example, starting at 1_000 with an outcome stamped 1_450 gives 450.
            val totalTime = (outcome.timestampMillis - startMillis).toDouble()
            metricsEvent.apply {
                // Deferred outcomes are timed under the error latency, since every outcome other
                // than a success takes the else branch.
                addTimer("Time", totalTime)
                when (outcome) {
                    is UploadOutcome.Success -> addTimer(
                        CollectedDataUploaderMetrics.Latency.SUCCESS.value,
                        totalTime
                    )
                    else -> addTimer(
                        CollectedDataUploaderMetrics.Latency.ERROR.value,
                        totalTime
                    )
                }

                // Ensure all possible outcomes are represented, with 0.0 for the ones that didn't occur.
                val outcomeSubset =
                    CollectedDataUploaderMetrics.UploadOutcomeCounter.values().toSet() - outcome.counterMetric
                // For example, a deferred outcome adds 1.0 to its own counter and 0.0 to every
                // other value of UploadOutcomeCounter.
                addCounter(outcome.counterMetric.value, 1.0)
                for (otherOutcome in outcomeSubset) {
                    addCounter(otherOutcome.value, 0.0)
                }
            }

            return outcome
        } finally {
            serviceMetrics.metrics.recordMetric(metricsEvent)
        }
    }

    // Requires rawBase64Data to be non-null because of the `!!` below. Throws
    // ChecksumMismatchException both on a mismatch and when SHA-256 is unavailable.
    private fun validateChecksum(
        toValidate: CollectedAccessoryData,
        expectedSha256Checksum: String?,
    ) {
        val traceId = toValidate.metadata.traceId
        val digest = try {
            MessageDigest.getInstance("SHA-256")
        } catch (err: NoSuchAlgorithmException) {
            logger.error(
                "[$traceId] Cannot validate stored checksum since the digest algorithm is unavailable",
                err,
            )
            throw DataCollectionException.ChecksumMismatchException(
                "Digest algorithm SHA-256 unavailable",
                err,
            )
        }
        digest.reset()

        val serializedBytes: ByteArray = toValidate.rawBase64Data!!.toByteArray(StandardCharsets.UTF_8)
        // The hash is taken over the Base64-decoded bytes, not over the Base64 text itself.
        val computedBytes = digest.digest(Base64.decode(serializedBytes))
        // The digest is Base64-encoded again, so the comparison is between two Base64 strings and
        // is case-sensitive.
        val computedChecksum = String(Base64.encode(computedBytes), StandardCharsets.UTF_8)

        if (computedChecksum != expectedSha256Checksum) {
            throw DataCollectionException.ChecksumMismatchException(
                "The checksum for the data being processed did not match the expected value. Expected: $expectedSha256Checksum; Computed: $computedChecksum",
            )
        } else {
            logger.info("[$traceId] Checksum for data being processed matched! $computedChecksum")
        }
    }

    /**
     * Runs the service call while recording its timing, success/error counters and, on failure,
     * details about the exception on this event.
     */
    private inline fun <T> MetricEvent.instrumentedServiceCall(
        operation: CollectedDataUploaderMetrics.Operation,
        block: () -> T,
    ): T {
        // This start time feeds the success and error latency timers, which are separate from the
        // Date-based timer below.
        val startMillis = wallClockTimeSource()
        try {
            val timerName = CollectedDataUploaderMetrics.build(operation.value, "Time")
            val successCounterName = CollectedDataUploaderMetrics.build(
                operation.value,
                CollectedDataUploaderMetrics.Counter.SUCCESS.value,
            )
            // The per-operation timer is measured with Date and recorded in a finally block, so it
            // is written whether the call succeeds or throws.
            val timerStartMillis = Date().time
            val result = try {
                var errorMetricName: String? = null
                try {
                    block()
                } catch (err: Throwable) {
                    // Every throwable, including non-Exception ones, is tagged with its class name
                    // before it is rethrown.
                    errorMetricName = "Error.${err::class.java.simpleName}"
                    throw err
                } finally {
                    // A success counter of 1.0 is recorded when the call returns. On failure it is
                    // 0.0, together with the error name and a combined success-plus-error counter,
                    // each at 1.0.
                    if (errorMetricName == null) {
                        addCounter(successCounterName, 1.0)
                    } else {
                        addCounter(successCounterName, 0.0)
                        addCounter(errorMetricName, 1.0)
                        addCounter("$successCounterName.$errorMetricName", 1.0)
                    }
                }
            } finally {
                addTimer(timerName, (Date().time - timerStartMillis).toDouble())
            }
            addTimer(
                CollectedDataUploaderMetrics.build(
                    operation.value,
                    CollectedDataUploaderMetrics.Latency.SUCCESS.value,
                ),
                (wallClockTimeSource() - startMillis).toDouble(),
            )
            return result
        } catch (err: Exception) {
            addTimer(
                CollectedDataUploaderMetrics.build(
                    operation.value,
                    CollectedDataUploaderMetrics.Latency.ERROR.value,
                ),
                (wallClockTimeSource() - startMillis).toDouble(),
            )
            // Service errors are counted per status code, so a 503 builds a counter name from the
            // operation, the error label and "503", and the request ID is attached as well. Other
            // exceptions use their class name, or the unknown label if it has none.
            val errorCounterName = if (err is DataCollectionException.ServiceException) {
                addString("RequestId", err.requestId)
                addString("HttpStatusCode", err.httpStatusCode.toString())
                CollectedDataUploaderMetrics.build(
                    operation.value,
                    CollectedDataUploaderMetrics.Counter.ERROR.value,
                    err.httpStatusCode.toString(),
                )
            } else {
                CollectedDataUploaderMetrics.build(
                    operation.value,
                    CollectedDataUploaderMetrics.Counter.ERROR.value,
                    err::class.simpleName ?: CollectedDataUploaderMetrics.Counter.UNKNOWN_EXCEPTION.value,
                )
            }
            addCounter(errorCounterName, 1.0)
            // When the exception has a cause, the cause's class name is recorded as the error
            // reason.
            err.cause?.let { cause ->
                addString(
                    "ErrorReason",
                    cause::class.simpleName ?: CollectedDataUploaderMetrics.Counter.UNKNOWN_EXCEPTION.value,
                )
            }
            // The exception is rethrown so that uploadSingleBlock can turn it into an outcome.
            throw err
        }
    }

    // Builds one DataPipelineEvent from the collection's outcomes. For outcomes [Success,
    // Deferred, Error], it reports 3 attempted, 1 pause and 1 failed block.
    private fun InProgressCollection.reportDiagnostics(
        endState: StageState
    ) {
        val logMetrics = mapOf(
            PipelineDiagnostics.UPLOADS_ATTEMPTED to uploadOutcomes.size,
            PipelineDiagnostics.PAUSES to uploadOutcomes.filterIsInstance<UploadOutcome.Deferred>().size,
            PipelineDiagnostics.FAILED_BLOCKS to uploadOutcomes.filterIsInstance<UploadOutcome.Error>().size,
        )

        val logDetails = mutableListOf<String>()
            .apply {
                add("TraceId: $traceId")

                when (endState) {
                    StageState.COMPLETE_WITH_ERROR, StageState.FAILED -> {
                        // Failed and partially successful collections list every failed block with
                        // its ordinal, exception class, message and full stack trace.
                        uploadOutcomes.filterIsInstance<UploadOutcome.Error>().forEach { failure ->
                            val errorDescription = failure.error::class.simpleName
                                ?: CollectedDataUploaderMetrics.Counter.UNKNOWN_EXCEPTION.value
                            add("${PipelineDiagnostics.BLOCK_INDEX} ${failure.ordinal}:")
                            add("${CollectedDataUploaderMetrics.Counter.ERROR}: $errorDescription")
                            add("${PipelineDiagnostics.ERROR_DETAILS}: \n${failure.error}")

                            // Flatten the stack trace into the diagnostics payload.
                            failure.error.stackTrace.joinToString(
                                separator = "\n",
                                transform = { it.toString() },
                            ).let(this::add)
                        }
                    }
                    StageState.DEFERRED -> {
                        // Only the most recent deferral is described, since it explains the
                        // current pause.
                        uploadOutcomes.filterIsInstance<UploadOutcome.Deferred>()
                            .lastOrNull()
                            ?.let { deferral ->
                                add("${PipelineDiagnostics.BLOCK_INDEX} ${deferral.ordinal}:")
                                add("${PipelineDiagnostics.DEFERRAL_REASON}: ${deferral.reason}")
                            }
                    }
                    else -> logger.debug("No diagnostics to report for ${endState.stateName}")
                }
            }

        // The event is stamped with the last outcome's time. The current time is used only when no
        // block has an outcome yet, which makes the duration near zero.
        val timestamp = uploadOutcomes.lastOrNull()?.timestampMillis ?: wallClockTimeSource()

        val duration = timestamp - uploadStartMillis

        pipelineDiagnostics.logEvent(
            listOf(
                DataPipelineEvent(
                    timestampMillis = timestamp,
                    eventType = PipelineDiagnostics.EVENT_TYPE,
                    metrics = logMetrics,
                    details = logDetails,
                    result = endState.diagnosticsResultFor(),
                    durationMillis = duration
                )
            )
        )
    }

    // Maps stage states to diagnostics result labels; any other state falls back to its own state
    // name.
    private fun StageState.diagnosticsResultFor() = when (this) {
        StageState.COMPLETE -> "Success"
        StageState.COMPLETE_WITH_ERROR -> "PartialSuccess"
        StageState.DEFERRED -> "Paused"
        else -> this.stateName
    }

    // Sent once per block before its upload, always with the collection's start time as the
    // first-started time.
    internal suspend fun reportUploadInProgress(currentAttempt: InProgressCollection) {
        syncEventOrchestrator.reportEvent(
            currentAttempt.traceId,
            DataCollectionStage.UPLOAD_TO_CLOUD,
            StageState.IN_PROGRESS,
            timeMillis = wallClockTimeSource(),
            firstStartedTimeMillis = currentAttempt.collectionStartMillis,
        )
    }

    /**
     * Called when a block with a different trace ID than the previous one arrives, or when
     * processing completes. Reports the final state of the collection's upload.
     */
    internal suspend fun reportUploadFinished(
        currentAttempt: InProgressCollection
    ) {
        // Decides the final state from every block outcome: no failed block and at least one
        // success is COMPLETE (deferrals are not counted), at least one success is
        // COMPLETE_WITH_ERROR, otherwise FAILED. An empty outcome list counts as COMPLETE.
        val stageState = when {
            // Examples: [Deferred, Success] gives COMPLETE, [Error, Success] gives
            // COMPLETE_WITH_ERROR, and [Deferred] alone gives FAILED.
            currentAttempt.uploadOutcomes.none { it is UploadOutcome.Error } &&
                (currentAttempt.uploadOutcomes.isEmpty() || currentAttempt.uploadOutcomes.any { it is UploadOutcome.Success }) -> StageState.COMPLETE
            currentAttempt.uploadOutcomes.any { it is UploadOutcome.Success } -> StageState.COMPLETE_WITH_ERROR
            else -> StageState.FAILED
        }
        // The queue time reported is the wait between the previous stage completing and this upload
        // starting, never negative.
        val uploadWaitDuration = (currentAttempt.uploadStartMillis - currentAttempt.previousStageCompletionMillis).coerceAtLeast(0)
        // Diagnostics are logged before the orchestrator event, both with the same derived stage
        // state.
        currentAttempt.reportDiagnostics(stageState)
        // The finish time is the last outcome's timestamp, or the current time if there are none.
        syncEventOrchestrator.reportEvent(
            currentAttempt.traceId,
            DataCollectionStage.UPLOAD_TO_CLOUD,
            stageState,
            timeMillis = currentAttempt.uploadOutcomes.lastOrNull()?.timestampMillis ?: wallClockTimeSource(),
            firstStartedTimeMillis = currentAttempt.collectionStartMillis,
            queueTimeMillis = uploadWaitDuration,
        )
    }
}
