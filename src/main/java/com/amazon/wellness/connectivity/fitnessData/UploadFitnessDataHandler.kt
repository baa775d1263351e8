/*
 * Drains a user-bound queue of encoded ingestion data through an asynchronous queue processor and
 * uploads it in sub-batches of consecutive messages from the same accessory. Per-trace upload
 * progress is carried across batches: uploadBatch takes and returns the in-progress map, and
 * onProcessNextBatch stores the returned map in inProgressUploads. When processing starts, the
 * retry uploader is paused. When processing completes, every remaining sync is reported finished,
 * the map is cleared and the retry uploader is started. Each upload outcome decides whether the
 * sub-batch goes to the retry queue, is marked to skip, or ends the batch as a no-op after all
 * syncs are deferred.
 */
package com.amazon.wellness.connectivity.fitnessData

import androidx.annotation.VisibleForTesting
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.HttpIngestionServiceFitnessDataHandler
import com.amazon.wellness.connectivity.downchannel.storage.SyncDetails
import com.amazon.wellness.connectivity.queue.AsynchronousQueueProcessor
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.utility.getPersonIdSafely
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.datapipeline.DataPipelineEvent
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import java.util.Date

/**
 * timeSupplier sets the latency metrics, the diagnostics durations and the sub-batch start times.
 * The timestamps reported to the sync orchestrator read System.currentTimeMillis directly, so
 * replacing timeSupplier does not change them.
 */
class UploadFitnessDataHandler(
    ingestionServiceUploadQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
    private val ingestionServiceUploadRetryQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
    private val ingestionServiceUploader: IngestionUploader,
    private val ingestionServiceFitnessDataHandler: HttpIngestionServiceFitnessDataHandler,
    private val syncEventOrchestrator: SyncEventOrchestrator<FitnessSyncStage>,
    private val retryFitnessDataHandler: FitnessDataUploader,
    private val lastCompletedFitnessUploadStore: LastCompletedFitnessUploadStore,
    private val authentication: Authentication,
    private val diagnostics: DataPipelineDiagnostics,
    private val metrics: ServiceMetrics,
    logger: Logger,
    private val timeSupplier: () -> Long = { System.currentTimeMillis() },
) : FitnessDataUploader {

    private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityFitnessData", "FitnessDataUploader")

    // The processor owns the upload queue and calls back into this class: batches arrive through
    // onProcessNextBatch, and lifecycle changes arrive through the started, paused and completed
    // callbacks.
    private val uploadQueueProcessor =
        AsynchronousQueueProcessor(
            queueToProcess = ingestionServiceUploadQueueContainer,
            logger = logger,
            logTag = "ConnectivityFitnessData",
            processorName = "FitnessDataUploader",
            onProcessingStarted = ::onProcessingStarted,
            onProcessNextBatch = ::onProcessNextBatch,
            onProcessingPaused = ::onProcessingPaused,
            onProcessingCompleted = ::onProcessingCompleted,
        )

    override suspend fun startProcessing(context: UploaderContext) {
        uploadQueueProcessor.startProcessing(context)
    }

    override suspend fun pauseProcessing() {
        uploadQueueProcessor.pauseProcessing()
    }

    override suspend fun getState(): ProcessorState<UploaderContext> {
        return uploadQueueProcessor.getState()
    }

    // Open upload stages keyed by trace id, kept between batches so that a trace whose messages
    // span several batches is finalized once. The map is replaced wholesale after every batch and
    // emptied when the queue is drained.
    @VisibleForTesting
    private var inProgressUploads = mapOf<String, InProgressSync>()

    @VisibleForTesting
    suspend fun onProcessingStarted() {
        logger.info("Started uploading")
        // The retry uploader stays paused while this queue is drained and is started again in
        // onProcessingCompleted.
        retryFitnessDataHandler.pauseProcessing()
    }

    @VisibleForTesting
    suspend fun onProcessNextBatch(
        uploadContext: UploaderContext,
        queueData: ProcessorInput<DownloaderQueueOutput.EncodedIngestionData>,
    ): ProcessorResult {
        // The returned map is stored before the result is returned, so the next batch sees the
        // updated syncs whether the result is Success, Failure or NoOp.
        return uploadBatch(
            queueMessageBatch = queueData.batch.toList(),
            inProgressSyncs = inProgressUploads,
            uploaderContext = uploadContext,
        ).run {
            inProgressUploads = second
            first
        }
    }

    private fun onProcessingPaused() {
        logger.info("Paused uploading")
    }

    @VisibleForTesting
    suspend fun onProcessingCompleted() {
        logger.info("Finished uploading")
        // Syncs still open when the queue drains are finalized here, because no later sub-batch
        // will close them.
        inProgressUploads.forEach {
            reportUploadFinished(it)
        }
        inProgressUploads = emptyMap()
        retryFitnessDataHandler.startProcessing(UploaderContext.Retry)
    }

    @VisibleForTesting
    suspend fun uploadBatch(
        queueMessageBatch: List<QueueMessageContainer<DownloaderQueueOutput.EncodedIngestionData>>,
        inProgressSyncs: Map<String, InProgressSync>,
        uploaderContext: UploaderContext,
    ): Pair<ProcessorResult, Map<String, InProgressSync>> {
        // Used for the batch-wide latency metric and as the start time of the first sub-batch's
        // diagnostics.
        val overallStartTimeMs = timeSupplier()

        var isSuccess = true
        var error: Throwable? = null
        // Message ids of sub-batches whose upload returned Error; they are handed back inside
        // ProcessorResult.Failure.
        val syncsToSkip = mutableSetOf<String>()
        var currentSubBatchStartIndex = 0
        var currentSubBatchTraceIds = mutableSetOf<String>()
        // Pairs of trace id and hex continuation token for each message in the current sub-batch,
        // used only for diagnostics.
        var currentSubBatchAttemptedUploads = mutableListOf<Pair<String, String>>()
        var currentSubBatchStartTimeMs = overallStartTimeMs
        var currentInProgressSyncs = inProgressSyncs.toMutableMap()
        val batchDiagnostics = mutableListOf<DataPipelineEvent>()

        queueMessageBatch.forEachIndexed { i, queueMessageContainer ->
            val payload = queueMessageContainer.content
            val metadata = payload.ingestionMetadata
            // A message without a trace id throws here and aborts the whole batch.
            val traceId = metadata.traceId!!

            currentSubBatchTraceIds += traceId
            currentSubBatchAttemptedUploads += Pair(traceId, metadata.hexEncodedContinuationToken)

            val reportingTimestampMs = System.currentTimeMillis()
            val existingSyncStats = currentInProgressSyncs[traceId]
            // A trace seen for the first time, or whose last status was Deferred, is starting its
            // upload stage again, so IN_PROGRESS is reported and uploadStartMillis is reset to
            // now. Otherwise the stage is already open from an earlier batch.
            val lastSyncAttemptResultHasDeferStatus =
                existingSyncStats == null || existingSyncStats.uploadStatuses.lastOrNull() is UploadStatus.Deferred

            if (lastSyncAttemptResultHasDeferStatus) {
                syncEventOrchestrator.reportEvent(
                    traceId = traceId,
                    stage = FitnessSyncStage.UPLOAD_TO_CLOUD,
                    updatedState = StageState.IN_PROGRESS,
                    eventTimeMillis = reportingTimestampMs,
                    syncStartMillis = metadata.syncStartTimeMillis,
                    accessoryDeviceType = metadata.accessoryDeviceType,
                )
            }

            // Trailing Deferred statuses are trimmed so the new attempt replaces them. For
            // example, [Success, Deferred, Deferred] becomes [Success], and [Deferred] becomes an
            // empty list.
            val latestUploadStatuses =
                existingSyncStats
                    ?.uploadStatuses
                    ?.let { statusList ->
                        val lastNonDeferredIndex =
                            statusList
                                .indexOfLast { status -> status !is UploadStatus.Deferred }
                        if (lastNonDeferredIndex < 0) emptyList() else statusList.take(lastNonDeferredIndex + 1)
                    }
                    ?: emptyList()

            // An existing entry keeps its syncStartMillis and accessory fields from the message
            // that first created it. Only the stage timing, the trimmed statuses and the token
            // change.
            currentInProgressSyncs[traceId] =
                existingSyncStats
                    ?.copy(
                        uploadStartMillis =
                            if (lastSyncAttemptResultHasDeferStatus) reportingTimestampMs else existingSyncStats.uploadStartMillis,
                        // set each message to current stage time so we display that stage's wait time
                        syncPreviousStageCompleteMillis = queueMessageContainer.metadata.created.time,
                        uploadStatuses = latestUploadStatuses,
                        continuationToken = byteArrayOf(), // reset continuation token
                    ) ?: InProgressSync(
                    syncStartMillis = metadata.syncStartTimeMillis,
                    uploadStartMillis = reportingTimestampMs,
                    syncPreviousStageCompleteMillis = queueMessageContainer.metadata.created.time,
                    uploadStatuses = latestUploadStatuses,
                    accessoryIdentifier = metadata.accessoryIdentifier,
                    accessoryDeviceType = metadata.accessoryDeviceType,
                    accessorySerialNumber = metadata.accessorySerialNumber,
                    continuationToken = byteArrayOf(), // reset continuation token
                )

            // the next message joins the current sub-batch only if it belongs to the same accessory
            fun canNextMessageBeIncludedInCurrentSubBatch(): Boolean =
                queueMessageBatch[i + 1].content.ingestionMetadata.accessoryIdentifier ==
                    queueMessageBatch[currentSubBatchStartIndex].content.ingestionMetadata.accessoryIdentifier

            // upload the current sub-batch once the batch ends or the next message can't join it
            val nextIndex = i + 1
            // A sub-batch is a run of consecutive messages whose accessoryIdentifier equals that
            // of the run's first message. For example, accessories A, A, B, A give the sub-batches
            // [0..1], [2] and [3]. Two null identifiers count as equal.
            if (nextIndex < queueMessageBatch.size &&
                canNextMessageBeIncludedInCurrentSubBatch()) {
                return@forEachIndexed
            }

            // The sub-batch is a view over queueMessageBatch from the run's first message up to
            // and including message i.
            val subBatch = queueMessageBatch.subList(currentSubBatchStartIndex, nextIndex)
            // finish the syncs that are not part of the current sub-batch
            currentInProgressSyncs
                .filter { it.key !in currentSubBatchTraceIds }
                .also { unfinishedSyncs ->
                    unfinishedSyncs.forEach { syncToFinalize ->
                        reportUploadFinished(syncToFinalize)
                        // filter produces a separate map, so removing from currentInProgressSyncs
                        // inside this loop is allowed. After this step, only the traces in the
                        // current sub-batch remain tracked.
                        currentInProgressSyncs.remove(syncToFinalize.key)
                    }
                }
            val uploadStatus = ingestionServiceUploader.upload(uploaderContext, subBatch.map { it.content })
            // The upload status is appended to every remaining tracked sync, which are exactly the
            // traces of this sub-batch.
            currentInProgressSyncs = currentInProgressSyncs.mapValues { entry ->
                entry.value.copy(uploadStatuses = entry.value.uploadStatuses + uploadStatus)
            }.toMutableMap()

            when (uploadStatus) {
                is UploadStatus.Deferred -> {
                    // On Deferred, the latency is recorded as a failure and every sync is
                    // deferred. The batch returns NoOp at once: later sub-batches are not
                    // uploaded, batchDiagnostics is never logged, and the map is returned with the
                    // Deferred status so the next attempt trims it.
                    recordLatencyMetric(startTime = overallStartTimeMs, successful = false, batchSize = queueMessageBatch.size)
                    syncEventOrchestrator.deferAllSyncs(
                        stage = FitnessSyncStage.UPLOAD_TO_CLOUD,
                        eventTimeMillis = System.currentTimeMillis(),
                    )
                    return Pair(ProcessorResult.NoOp, currentInProgressSyncs)
                }

                is UploadStatus.Retry -> {
                    // Without a retry queue for the current user, Retry is handled like Deferred.
                    // Otherwise the sub-batch is forwarded to the retry queue and the loop moves
                    // on to the next sub-batch.
                    if (ingestionServiceUploadRetryQueueContainer.getQueue() == null) {
                        recordLatencyMetric(startTime = overallStartTimeMs, successful = false, batchSize = queueMessageBatch.size)
                        syncEventOrchestrator.deferAllSyncs(
                            stage = FitnessSyncStage.UPLOAD_TO_CLOUD,
                            eventTimeMillis = System.currentTimeMillis(),
                        )
                        return Pair(ProcessorResult.NoOp, currentInProgressSyncs)
                    } else {
                        isSuccess = false
                        ingestionServiceUploadRetryQueueContainer
                            .getQueue()
                            ?.forward(subBatch)
                    }
                }

                is UploadStatus.Error -> {
                    // Only the most recent error is kept. Skipped ids build up across every
                    // sub-batch that returned Error.
                    syncsToSkip += subBatch.map { it.id }
                    error = uploadStatus.error
                    isSuccess = false
                }

                else -> {}
            }

            // One diagnostics event is produced per uploaded sub-batch, timed from that
            // sub-batch's start.
            batchDiagnostics += generateDiagnostics(
                attemptedSyncs = currentSubBatchAttemptedUploads,
                uploaderContext = uploaderContext,
                startTimeMs = currentSubBatchStartTimeMs,
                uploadStatus = uploadStatus,
            )

            // The sub-batch state is reset so the next run starts at nextIndex with a fresh clock.
            currentSubBatchTraceIds = mutableSetOf()
            currentSubBatchAttemptedUploads = mutableListOf()
            currentSubBatchStartTimeMs = timeSupplier()
            currentSubBatchStartIndex = nextIndex
        }

        // isSuccess is false if any sub-batch returned Retry or Error.
        recordLatencyMetric(startTime = overallStartTimeMs, successful = isSuccess, batchSize = queueMessageBatch.size)

        diagnostics.logEvent(batchDiagnostics)

        // Only Error yields Failure. A batch whose sub-batches returned only Success or Retry is
        // reported as Success, because its Retry messages were already forwarded to the retry
        // queue.
        if (syncsToSkip.isNotEmpty() && error != null) {
            return Pair(ProcessorResult.Failure(requireNotNull(error), syncsToSkip), currentInProgressSyncs)
        }

        return Pair(ProcessorResult.Success, currentInProgressSyncs)
    }

    private fun generateDiagnostics(
        attemptedSyncs: List<Pair<String, String>>,
        uploaderContext: UploaderContext,
        startTimeMs: Long,
        uploadStatus: UploadStatus,
    ): DataPipelineEvent {
        // The result is the status class's simple name. For Error, a dot and the exception's
        // simple class name are appended.
        val reason =
            when (uploadStatus) {
                is UploadStatus.Error -> "${uploadStatus.javaClass.simpleName}.${uploadStatus.error.javaClass.simpleName}"
                else -> uploadStatus.javaClass.simpleName
            }
        // Groups continuation tokens by trace. For example, three messages from one trace give
        // batchSize 3 and syncCount 1, with a single TraceID line listing three tokens.
        val tokensByTraceId = attemptedSyncs.groupBy({ it.first }, { it.second })
        val metrics =
            mapOf(
                "batchSize" to attemptedSyncs.size,
                "syncCount" to tokensByTraceId.keys.size,
            )
        val thisSubBatchAttemptedSyncs =
            mutableListOf<String>().apply {
                addAll(uploaderContext.diagnosticsOutput())
                tokensByTraceId.forEach { (traceId, tokens) ->
                    add("TraceID: $traceId")
                    add("ContinuationTokens: $tokens")
                }
                if (uploadStatus is UploadStatus.Error) {
                    add("ErrorReason: ${uploadStatus.error}")
                }
            }

        return DataPipelineEvent(
            epochTime = Date().time,
            eventType = "Sync Upload",
            metadata = metrics,
            messages = thisSubBatchAttemptedSyncs,
            result = reason,
            durationMs = timeSupplier() - startTimeMs,
        )
    }

    // Every call adds the overall timer plus either the Success or the Failure timer.
    private fun recordLatencyMetric(
        startTime: Long,
        successful: Boolean,
        batchSize: Int,
    ) {
        val endTime = timeSupplier()
        val serviceMetrics = metrics.metrics
        val metricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "UploadFitnessDataHandler.uploadFitnessData")
        val latencyMs = endTime - startTime
        try {
            metricEvent.addTimer("BatchUploadLatencyMillis", latencyMs.toDouble())
            if (successful) {
                metricEvent.addTimer("BatchUploadLatencyMillis.Success", latencyMs.toDouble())
            } else {
                metricEvent.addTimer("BatchUploadLatencyMillis.Failure", latencyMs.toDouble())
            }
        } finally {
            // Because this runs in finally, the metric event is recorded even if adding a timer
            // throws.
            serviceMetrics.recordMetric(metricEvent, null)
        }
        logger.info("Uploading a fitness data batch of size $batchSize took $latencyMs milliseconds")
    }

    @VisibleForTesting
    suspend fun reportUploadFinished(upload: Map.Entry<String, InProgressSync>) {
        // Deferred attempts are ignored when the outcome of a sync is judged.
        val nonDeferredUploadStatuses =
            upload.value
                .uploadStatuses
                .filter { it !is UploadStatus.Deferred }
        // All non-deferred statuses Success gives COMPLETE, and this also holds for an empty list,
        // since all() is true when there is nothing to check. Otherwise, any status considered
        // complete gives COMPLETE_WITH_ERROR, and anything else gives FAILED.
        val (complete, success) =
            when {
                nonDeferredUploadStatuses.all { it is UploadStatus.Success } -> StageState.COMPLETE to true
                nonDeferredUploadStatuses.any { it.isConsideredComplete } -> StageState.COMPLETE_WITH_ERROR to true
                else -> StageState.FAILED to false
            }

        // The sync must have at least one status, because last() supplies the event time. The idle
        // time is the gap between the previous stage finishing and this upload starting, clamped
        // at zero.
        syncEventOrchestrator.reportEvent(
            traceId = upload.key,
            stage = FitnessSyncStage.UPLOAD_TO_CLOUD,
            updatedState = complete,
            eventTimeMillis = upload.value.uploadStatuses.last().completionTimestamp,
            syncStartMillis = upload.value.syncStartMillis,
            idleTimeMillis =
                (upload.value.uploadStartMillis - upload.value.syncPreviousStageCompleteMillis).coerceAtLeast(0L),
            accessoryDeviceType = upload.value.accessoryDeviceType,
        )

        // Failed syncs are only reported to the orchestrator. They are never recorded as
        // completed.
        if (!success) return

        val personId = authentication.getPersonIdSafely(logger)

        val completedSync =
            SyncDetails(
                syncStartTimeMillis = upload.value.syncStartMillis,
                deviceType = upload.value.accessoryDeviceType ?: "Unknown",
                deviceSerialNumber = upload.value.accessorySerialNumber,
                continuationToken = upload.value.continuationToken,
            )
        // The completion is passed to the fitness data handler only when a person id can be
        // obtained.
        personId?.run {
            ingestionServiceFitnessDataHandler.onComplete(this, upload.key, completedSync)
        }
        val accessoryIdentifier = upload.value.accessoryIdentifier
        // The last completed upload is stored per accessory, using the completion time of the
        // sync's final status.
        if (accessoryIdentifier != null) {
            lastCompletedFitnessUploadStore.putLastCompletedFitnessUpload(
                accessoryIdentifier,
                CompletedFitnessUpload(
                    traceId = upload.key,
                    syncStartMillis = upload.value.syncStartMillis,
                    uploadCompleteMillis = upload.value.uploadStatuses.last().completionTimestamp,
                ),
            )
        } else {
            logger.info("Accessory ID is null, only expected for persisted syncs from old versions of the app")
        }
    }
}
