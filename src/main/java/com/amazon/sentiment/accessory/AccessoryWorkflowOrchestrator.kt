/*
 * Turns audio captures from an accessory into sentiment sessions. processAudioForCapture checks
 * the capture, the enrollment, the feature flags and, for scheduled captures, the time windows. It
 * then calls assembleAudioSegments to read and join each segment's block files and submits the
 * joined audio to a workflow controller. The default controller's completion callback, and the
 * no-segments path, call aggregateCaptureIfComplete. That method builds one session from the
 * session's segments once every requested segment has reached a terminal state, then schedules the
 * session for upload. Segment workflow status is persisted after every change (Unprocessed,
 * Processing, Processed or Rejected), so a later run resumes from what is stored. Each stage is
 * also reported per segment trace id to the sync event orchestrator, and failures reach the caller
 * through onWorkflowError, where true means a retry may be scheduled.
 */
package com.amazon.sentiment.accessory

import android.content.Context
import com.amazon.sentiment.AudioCapsule
import com.amazon.sentiment.AudioProcessor
import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.FileDirectories
import com.amazon.sentiment.HdsUploadManager
import com.amazon.sentiment.JournalConfigurationBuilder
import com.amazon.sentiment.RustSessionAggregator
import com.amazon.sentiment.SegmentPersistor
import com.amazon.sentiment.SentimentFlushData
import com.amazon.sentiment.SessionAggregator
import com.amazon.sentiment.SessionDataManager
import com.amazon.sentiment.SessionMetrics
import com.amazon.sentiment.SessionMetricsPmet
import com.amazon.sentiment.Workflow
import com.amazon.sentiment.WorkflowConfiguration
import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.metrics.AtMostOnceMetrics
import com.amazon.sentiment.metrics.AtMostOnceMetricsPmet
import com.amazon.sentiment.metrics.TraceIdCalculator
import com.amazon.sentiment.metrics.VbmSyncEventOrchestrator
import com.amazon.sentiment.metrics.VbmSyncStage
import com.amazon.sentiment.persistence.AccessoryAudioSegment
import com.amazon.sentiment.persistence.AccessoryAudioSegmentTransferStatus
import com.amazon.sentiment.persistence.AccessoryAudioSegmentWorkflowStatus
import com.amazon.sentiment.persistence.AccessoryCaptureDataManager
import com.amazon.sentiment.persistence.CaptureProcessed
import com.amazon.sentiment.persistence.CaptureReason
import com.amazon.sentiment.persistence.MetricLockPersistor
import com.amazon.sentiment.retrospective.AccessoryMetrics
import com.amazon.sentiment.scheduling.AdcScheduleCaptureValidator
import com.amazon.sentiment.scheduling.ScheduleProducer
import com.amazon.sentiment.workflow.AccessoryWorkflowController
import com.amazon.wellness.encryption.AxleFileManager
import com.amazon.wellness.encryption.FileManagerException
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.async
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.weblab.IAxleWeblab
import com.amazonaws.util.IOUtils
import java.io.File
import java.util.Date
import kotlinx.coroutines.Deferred

/**
 * Log tag shared by every log call in this file.
 */
private const val tag = "AccWorkflowOrchestrator"
/**
 * Name passed to the treatment lookup in processAudioForCapture. Only the result "T1" turns on
 * saving a playback WAV, and a failed lookup falls back to "C".
 */
private const val CLOUD_AUDIOPLAY_WEBLAB_NAME = "PSYLOCKE_AXLE_299966"

/**
 * Every collaborator has a default built from the context, so callers can inject replacements.
 * onWorkflowError defaults to doing nothing, and its argument tells the caller whether a retry
 * makes sense.
 */
class AccessoryWorkflowOrchestrator(
    private val context: Context,
    private val onWorkflowError: (isRetriable: Boolean) -> Unit = { },
    private val captureDataManager: AccessoryCaptureDataManager = AccessoryCaptureDataManager(context),
    private val sessionDataManager: SessionDataManager = SessionDataManager(context),
    private val atMostOnceMetrics: AtMostOnceMetrics = AtMostOnceMetricsPmet(MetricLockPersistor.getInstance(context)),
    private val sessionMetrics: SessionMetrics = SessionMetricsPmet(
        SessionDataManager(context),
        SegmentPersistor.getInstance(context),
        MetricMethod.ACCESSORY_SYNC,
        ScheduleProducer(context).getAutoDutyCycleSchedules().firstOrNull(),
        atMostOnceMetrics,
    ),
    internal val hdsUploadManager: HdsUploadManager = HdsUploadManager(context),
    private val sessionAggregator: SessionAggregator = RustSessionAggregator,
    private val syncEventOrchestrator: SyncEventOrchestrator<VbmSyncStage> =
        VbmSyncEventOrchestrator.getSharedOrchestrator(context),
    private val fileManager: Deferred<AxleFileManager> = GlobalScope.async {
        // The async block starts in GlobalScope when the orchestrator is constructed. Block reads
        // await it, so any exception from creating the file manager is rethrown at that await,
        // which sits inside the per-block try in assembleAudioSegments.
        createAudioFileManager(
            context
        )
    },
    private val vbmFeatureGatingService: VbmFeatureGatingService = VbmFeatureGatingService(context),
    private val adcScheduleCaptureValidator: AdcScheduleCaptureValidator = AdcScheduleCaptureValidator(context),
) {
    // Pairs a segment with its joined block audio. Because audioBytes is an array, the generated
    // equals and hashCode compare it by reference, not by content.
    data class SegmentWithAudioBytes(val metadata: AccessoryAudioSegment, val audioBytes: ByteArray)

    companion object {
        /**
         * A segment in either of these transfer states counts as requested from the accessory,
         * whether the transfer succeeded or failed. aggregateCaptureIfComplete compares that count
         * with the capture's segmentCount.
         */
        private val TERMINAL_SEGMENT_TRANSFER_STATES = setOf(
            AccessoryAudioSegmentTransferStatus.Failed,
            AccessoryAudioSegmentTransferStatus.Complete,
        )

        /**
         * A fully transferred segment no longer blocks aggregation once it is in either of these
         * workflow states.
         */
        private val TERMINAL_SEGMENT_WORKFLOW_STATES = setOf(
            AccessoryAudioSegmentWorkflowStatus.Processed,
            AccessoryAudioSegmentWorkflowStatus.Rejected,
        )
    }

    // Returns the segments that were read successfully, each now in Processing with its joined
    // audio. A segment is rejected and persisted when its block count is unknown or short, a block
    // has no file path, or reading any block throws. Segments in any status other than Unprocessed
    // are skipped untouched, and none of the skipped or rejected segments appear in the result.
    internal suspend fun assembleAudioSegments(
        captureSegments: Array<AccessoryAudioSegment>,
        metricEntry: AccessoryMetrics.CaptureEntry?,
    ): List<SegmentWithAudioBytes> {
        // The two flags gather errors across all segments, so each error metric is recorded at
        // most once per call. missingSegmentsCount rises once for each rejected segment.
        var missingSegment = false
        var missingAudioFile = false
        var missingSegmentsCount = 0
        val segmentsToRetry = mutableListOf<SegmentWithAudioBytes>()

        // Marks a segment as rejected and counts it as missing
        val rejectSegment = { metadata: AccessoryAudioSegment ->
            missingSegmentsCount++
            metadata.workflowStatus = AccessoryAudioSegmentWorkflowStatus.Rejected
            captureDataManager.updateAccessoryAudioSegment(metadata)
        }

        // The label lets a failure inside the block loop move straight on to the next segment.
        segments@ for (metadata in captureSegments) {
            // segmentId must be non-null here, or this throws before the segment's status is
            // touched.
            val blocks =
                captureDataManager.getAllBlocksForSegment(metadata.captureId, metadata.segmentId!!)
            // A null blockCount is treated like an incomplete segment. Having more blocks than
            // expected still passes. For example, with blockCount 4, three stored blocks means
            // rejection, while four or five means the segment is assembled.
            val blockCount = metadata.blockCount
            // Check if all the blocks of the segment have been received
            if (blockCount == null || blocks.size < blockCount) {
                Logger.e(
                    tag,
                    "Discarding segment ${metadata.segmentId} - Expected ${metadata.blockCount} blocks, found ${blocks.size}"
                )
                missingSegment = true
                // If it's not yet complete, update status with Rejected
                rejectSegment(metadata)
                continue
            }
            // This check comes after the completeness check, so only complete segments that are
            // still Unprocessed are read.
            if (metadata.workflowStatus != AccessoryAudioSegmentWorkflowStatus.Unprocessed) {
                // Only segments awaiting processing are assembled
                continue
            }

            // Blocks are appended in the order the data manager returns them. Each += allocates a
            // new array of the combined length.
            var audioBytes = byteArrayOf()
            // Read all audio data from file manager
            metricEntry?.startTimer(MetricTimerName.LOAD_DATA)
            for (block in blocks) {
                val filePath = block.audioFilePath
                if (filePath != null) {
                    try {
                        val startTime = System.currentTimeMillis()
                        // The first await suspends until the file manager exists, and later awaits
                        // return at once. use closes the stream even if the copy throws.
                        audioBytes += fileManager.await().openFile(filePath).use {
                            IOUtils.toByteArray(it)
                        }
                        // Latency is timed and recorded per block, not per segment.
                        val timeTaken = System.currentTimeMillis() - startTime
                        Logger.d(
                            tag,
                            "[LATENCY] Total time taken for read: $timeTaken ms [filePath: $filePath]"
                        )
                        Metrics.recordTimer(
                            MetricMethod.ACCESSORY_SYNC,
                            MetricTimerName.AUDIO_LOAD_DATA,
                            timeTaken.toDouble()
                        )
                        Metrics.recordSuccess(
                            MetricMethod.ACCESSORY_SYNC,
                            MetricFailureName.READ_AUDIO_BLOCK
                        )
                        Logger.i(
                            tag,
                            "Successfully read audio block [segmentId: ${metadata.segmentId}, blockIndex: ${block.blockIndex}]"
                        )
                    } catch (e: Exception) {
                        // The catch covers any Exception, including failures while awaiting the
                        // file manager. Each one rejects the whole segment and counts toward the
                        // missing-segments counter.
                        Logger.e(
                            tag,
                            "Discarding segment ${metadata.segmentId} - Error occurred while reading file for block ${block.blockIndex}",
                            e
                        )
                        Metrics.recordFailure(
                            MetricMethod.ACCESSORY_SYNC,
                            MetricFailureName.READ_AUDIO_BLOCK
                        )
                        Metrics.recordError(
                            MetricMethod.ACCESSORY_SYNC,
                            MetricErrorName.READ_AUDIO_BLOCK,
                            e::class.simpleName ?: ""
                        )
                        rejectSegment(metadata)
                        // Only a missing file sets the missing-file flag. Other read errors just
                        // count the segment as missing.
                        if (e is FileManagerException.FileNotFound) {
                            missingAudioFile = true
                        }
                        // Skipping to the next segment drops the bytes already read and never sets
                        // Processing, so this segment stays Rejected.
                        continue@segments
                    }
                } else {
                    Logger.e(
                        tag,
                        "Discarding segment ${metadata.segmentId} - Missing audio file path for block ${block.blockIndex}"
                    )
                    // A block with no stored path is reported the same way as a block whose file
                    // was not found.
                    missingAudioFile = true
                    rejectSegment(metadata)
                    continue@segments
                }
            }

            metricEntry?.stopTimer(MetricTimerName.LOAD_DATA)
            // Processing is persisted before the method returns, so a later call of this method
            // skips the segment at the Unprocessed check.
            metadata.workflowStatus = AccessoryAudioSegmentWorkflowStatus.Processing
            captureDataManager.updateAccessoryAudioSegment(metadata)

            segmentsToRetry.add(SegmentWithAudioBytes(metadata, audioBytes))
        }
        // One error metric per kind, recorded once per call however many segments hit that kind of
        // failure.
        if (missingSegment) {
            Metrics.recordError(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.WORKFLOW_MISSING_BLOCKS
            )
        }
        if (missingAudioFile) {
            Metrics.recordError(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.WORKFLOW_MISSING_FILE
            )
        }
        // The counter is only sent when something was rejected, so a call with no rejections emits
        // no zero sample.
        if (missingSegmentsCount > 0) {
            Metrics.recordCounter(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.AUDIO_PROCESSOR_MISSING_SEGMENTS,
                missingSegmentsCount.toDouble()
            )
        }
        return segmentsToRetry
    }

    // Runs one processing pass for a capture. Every early exit reports through onWorkflowError or
    // failCaptureWithMetricError with false, except two paths: a workflow start failure reports
    // true, and the no-segments path returns after trying aggregation without reporting anything.
    // workflowController and workflowControllerWeblab can be injected, and otherwise a default
    // controller and the platform's deferred client are used.
    suspend fun processAudioForCapture(
        captureId: Long,
        pendingSessionId: String,
        workflowController: AccessoryWorkflowController? = null,
        workflowControllerWeblab: Deferred<IAxleWeblab> = PlatformLifecycleHandler.deferredWeblabClient
    ) {
        Logger.d(tag, "Audio processing job started for capture [captureId: $captureId]")
        // The entry may be null, so every timer call on it is null-safe.
        val captureMetrics: AccessoryMetrics.CaptureEntry? = AccessoryMetrics.getCaptureEntry(captureId)
        captureMetrics?.startTimer(MetricTimerName.PROCESS)

        val capture = captureDataManager.getAccessoryCapture(captureId)
        if (capture == null) {
            Logger.e(
                tag,
                "Quitting - Capture ($captureId) cannot be found in the database"
            )
            // A missing capture is reported as non-retriable.
            failCaptureWithMetricError(MetricErrorName.WORKFLOW_CAPTURE_NOT_FOUND)
            return
        }
        // Check if the capture is already processed
        if (capture.hasBeenProcessedPreviously()) {
            Logger.w(
                tag,
                "Quitting - Capture with id ${capture.id} has been processed previously."
            )

            // A duplicate is counted and reported as non-retriable, but without the error and
            // failure metrics that failCaptureWithMetricError records.
            Metrics.recordCounter(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.DUPLICATE_CAPTURE_ALREADY_PROCESSED,
            )
            onWorkflowError.invoke(false)
            return
        }

        // Before processing, verify user has an accessory embedding and membership eligibility.
        //  If not, the capture is cleared and not processed.
        val isNotEnrolled =
            EnrollmentDataManager.getAccessoryEmbeddingFromStorage(context) == null
        // Both flags are nullable and are only tested with == false or != true, so an unknown
        // (null) flag does not block processing on its own. For example, an enrolled user with
        // membership null and retro mode true goes on to be processed.
        val isDutyCycleMembershipEnabled =
            vbmFeatureGatingService.isFeatureEnabled(FGSFeatureName.DutyCycleMembership.featureName)
        val isRetroModeEnabled =
            vbmFeatureGatingService.isFeatureEnabled(FGSFeatureName.RetroModeCapability.featureName)

        // If a user is unenrolled, has invalid membership, or is not retro mode capable, should not process capture
        if (isNotEnrolled || isDutyCycleMembershipEnabled == false || isRetroModeEnabled == false) {
            // Clear captures and segments to exit processing
            captureDataManager.clearCaptureData(captureId)
            Logger.e(
                tag,
                "Quitting - user is not enrolled or is not a member. isNotEnrolled: $isNotEnrolled. " +
                    "Membership: $isDutyCycleMembershipEnabled, isRetroModeEnabled: $isRetroModeEnabled"
            )

            // The first matching branch picks the error. Retro mode being off wins over
            // everything. Next comes not enrolled with membership false or null, which gives the
            // combined error. Not enrolled with membership true gives the embedding error. What is
            // left, enrolled with membership false, gives the membership error.
            if (isRetroModeEnabled == false) {
                failCaptureWithMetricError(MetricErrorName.WORKFLOW_RETRO_MODE_NOT_ENABLED)
            } else if (isNotEnrolled && isDutyCycleMembershipEnabled != true) {
                failCaptureWithMetricError(MetricErrorName.WORKFLOW_MISSING_ACCESSORY_EMBEDDING_AND_MEMBERSHIP)
            } else if (isNotEnrolled) {
                failCaptureWithMetricError(MetricErrorName.WORKFLOW_MISSING_ACCESSORY_EMBEDDING)
            } else {
                failCaptureWithMetricError(MetricErrorName.WORKFLOW_MISSING_MEMBERSHIP)
            }
            return
        }

        // Check if the ADC capture is valid within preferred time windows before processing.
        if (capture.reason == CaptureReason.Scheduled) {
            // Only scheduled captures are checked against the windows. Captures with any other
            // reason skip this check. Success is recorded under the same failure name, so the
            // metric gives a pass rate.
            if (!adcScheduleCaptureValidator.isCaptureWithinTimeWindows(capture)) {
                Logger.e(tag, "Quitting - ADC capture falls outside of user-defined time windows.")
                // Clear captures and segments to exit processing, not checking result of clear operation
                captureDataManager.clearCaptureData(captureId)
                Metrics.recordFailure(
                    MetricMethod.ADC,
                    MetricFailureName.ADC_CAPTURE_OUTSIDE_TIME_WINDOWS
                )
                failCaptureWithMetricError(MetricErrorName.ADC_CAPTURE_OUTSIDE_TIME_WINDOWS)
                return
            } else {
                Metrics.recordSuccess(
                    MetricMethod.ADC,
                    MetricFailureName.ADC_CAPTURE_OUTSIDE_TIME_WINDOWS
                )
                Logger.i(tag, "ADC capture is within user-defined time windows.")
            }
        }

        // This is the work list for this pass. Its order is kept through assembly and submission.
        val captureSegments = captureDataManager.getSegmentsToProcessForCapture(capture.id)

        // No candidate segments is not treated as a failure. Earlier passes may already have
        // handled every segment, so the only step left is to try aggregation, and onWorkflowError
        // is not called.
        if (captureSegments.isEmpty()) {
            Logger.d(
                tag,
                "Found no segments to be processed - checking if capture should be aggregated."
            )
            aggregateCaptureIfComplete(captureId)
            return
        }

        // VBM Sync reporting new work for Processing
        val processingStartTime = System.currentTimeMillis()
        // Every candidate is reported IN_PROGRESS with one shared start time. That start time is
        // reused for the later FAILED, COMPLETE and AWAITING_RETRY events, so each reported
        // duration is measured from this point.
        captureSegments.forEach { segment ->
            syncEventOrchestrator.reportEvent(
                TraceIdCalculator.getTraceIdFor(segment.segmentId!!),
                VbmSyncStage.PROCESS_AUDIO,
                StageState.IN_PROGRESS,
                processingStartTime,
                processingStartTime,
            )
        }

        // After this call, assembled segments are Processing and failed segments are Rejected in
        // storage.
        val segmentsToProcess = assembleAudioSegments(captureSegments, captureMetrics)
        val completeSegmentIds = segmentsToProcess.map { it.metadata.segmentId }
        Logger.i(
            tag,
            "Assembled ${segmentsToProcess.size} / ${captureSegments.size} segments for capture ${capture.id}"
        )

        // List subtraction keeps the candidates that were not assembled, whether rejected or
        // skipped for their status. For example, candidates [a, b, c] with [a, c] assembled
        // reports only b as FAILED.
        val failedSegments =
            captureSegments.map { it.segmentId } - completeSegmentIds
        failedSegments.forEach { segmentId ->
            syncEventOrchestrator.reportEvent(
                TraceIdCalculator.getTraceIdFor(segmentId!!),
                VbmSyncStage.PROCESS_AUDIO,
                StageState.FAILED,
                System.currentTimeMillis(),
                processingStartTime,
            )
        }

        // The empty case means no candidate could be read for this pass.
        when (segmentsToProcess.isEmpty()) {
            true -> {
                Logger.e(
                    tag,
                    "Quitting - Unable to process capture without any segments"
                )
                failCaptureWithMetricError(MetricErrorName.WORKFLOW_ALL_SEGMENTS_INCOMPLETE)
                // The per-capture metric entry is dropped here, because the PROCESS timer started
                // above is never stopped on this path.
                AccessoryMetrics.cleanCaptureEntry(captureId)
                // If all segments for this capture has been requested from accessory and all of them have failed processing
                if (capture.isCaptureComplete()) {
                    // The capture is marked Failed and its data cleared only when the capture is
                    // complete. Otherwise the capture and its data are left in place.
                    setCaptureProcessedStatus(captureId, CaptureProcessed.Failed)
                    captureDataManager.clearCaptureData(captureId)
                }
                return
            }

            false -> {
                // A null or unknown reason maps to WorkflowType.OTHER.
                val workflowType = captureReasonToWorkflowType(capture.reason)
                // The journal session id joins the pending id with the first assembled segment's
                // start time. For example, "p1" and 1000 give "p1-1000". The default controller
                // and the playback file name still use pendingSessionId.
                val sessionId = "$pendingSessionId-${segmentsToProcess.first().metadata.startTime}"
                val journalConfiguration =
                    JournalConfigurationBuilder.build(context, sessionId)

                // A failed treatment lookup is logged and treated as "C", so processing goes on
                // without saving playback audio.
                val playbackAudioTreatment: String = try {
                    workflowControllerWeblab.await().getTreatmentAndRecordTrigger(CLOUD_AUDIOPLAY_WEBLAB_NAME)
                } catch (e: Exception) {
                    Logger.e(tag, "Failed to get audioplayback Weblab treatment, defaulting to control", e)
                    "C"
                }

                // An injected controller is used as given, and the default one is built only when
                // none is passed.
                val workflowController = workflowController ?: defaultWorkflowController(
                    captureId,
                    pendingSessionId,
                    workflowType,
                    journalConfiguration,
                    playbackAudioTreatment
                )

                Logger.d(
                    tag,
                    "Starting audio processing - completeSegmentIds=$completeSegmentIds"
                )
                // The start result decides whether the segments are submitted or sent back for a
                // retry.
                val workflowStartSuccess = workflowController.startAudioProcessing()
                when (workflowStartSuccess) {
                    true -> {
                        captureMetrics?.startTimer(MetricTimerName.PROCESS_WORKFLOW)

                        // Process the segments
                        val currentTime = System.currentTimeMillis()
                        // Segments are submitted in work-list order. Each one is set to Processed
                        // and persisted right after its capsule is submitted. If this loop stops
                        // partway, the earlier segments stay Processed and the later ones stay
                        // Processing.
                        for (segmentWithAudioBytes in segmentsToProcess) {
                            val segment = segmentWithAudioBytes.metadata
                            Logger.i(
                                tag,
                                "Submitting audio capsule for segment ${segment.segmentId}"
                            )
                            workflowController.submitAudioCapsule(
                                AudioCapsule.createForOpusAudio(
                                    Date(segment.startTime),
                                    Date(segment.endTime),
                                    segmentWithAudioBytes.audioBytes
                                )
                            )

                            // Mark this segment as processed once its audio has been submitted
                            segment.workflowStatus = AccessoryAudioSegmentWorkflowStatus.Processed
                            captureDataManager.updateAccessoryAudioSegment(segment)
                            syncEventOrchestrator.reportEvent(
                                TraceIdCalculator.getTraceIdFor(segment.segmentId!!),
                                VbmSyncStage.PROCESS_AUDIO,
                                StageState.COMPLETE,
                                System.currentTimeMillis(),
                                processingStartTime,
                            )
                            // Keyed by segmentId, so a segment that is submitted again on a later
                            // pass is counted at most once.
                            atMostOnceMetrics.count(
                                MetricMethod.ACCESSORY_SYNC,
                                MetricCounterName.SEGMENT_PROCESSED_SUCCESS,
                                segment.segmentId!!,
                                1.0f,
                                "captureId=$captureId, captureReason=${capture.reason?.name}, sessionId=$pendingSessionId, segmentId=${segment.segmentId}"
                            )
                        }
                        // Measures only the submit loop, from just after a successful start until
                        // the last capsule is submitted.
                        val audioDataSubmitTime = System.currentTimeMillis() - currentTime
                        // Processing is stopped under pendingSessionId. The default controller was
                        // built with a completion callback that records success and calls
                        // aggregateCaptureIfComplete.
                        workflowController.stopAudioProcessing(pendingSessionId)

                        captureMetrics?.stopTimer(MetricTimerName.PROCESS_WORKFLOW)
                        captureMetrics?.stopTimer(MetricTimerName.PROCESS)
                        // The capture's metric entry is recorded only on this successful path. The
                        // failure paths clean it or leave it unrecorded.
                        AccessoryMetrics.recordCaptureEntry(captureId)

                        Logger.d(
                            tag,
                            "Completing job. Time taken to submit ${segmentsToProcess.size} audio capsules: $audioDataSubmitTime milliseconds"
                        )
                    }

                    false -> {
                        // If we failed to start the workflow, then do not mark the segments as processed.
                        //  Stop further processing and hint that a retry should be scheduled.
                        Logger.e(
                            tag,
                            "Failed to start audio processing - quitting and scheduling a retry"
                        )
                        // A start failure is reported as retriable and returns the segments to
                        // Unprocessed, so the retry assembles them again.
                        segmentsToProcess.forEach { segmentWithAudioBytes ->
                            segmentWithAudioBytes.metadata.workflowStatus =
                                AccessoryAudioSegmentWorkflowStatus.Unprocessed
                            captureDataManager.updateAccessoryAudioSegment(segmentWithAudioBytes.metadata)
                        }
                        // A start failure is reported as retriable, which is not the case for the
                        // validation failures above.
                        onWorkflowError.invoke(true)

                        // Report the assembled segments as awaiting retry
                        completeSegmentIds.forEach { segmentId ->
                            syncEventOrchestrator.reportEvent(
                                TraceIdCalculator.getTraceIdFor(segmentId!!),
                                VbmSyncStage.PROCESS_AUDIO,
                                StageState.AWAITING_RETRY,
                                System.currentTimeMillis(),
                                processingStartTime,
                            )
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * attempts to aggregate a session if a capture is complete.
     * @return true if a session is successfully created or if a previous aggregation operation has already marked the capture to be complete
     * false when session cannot be aggregated at the time of job execution.
     */
    internal suspend fun aggregateCaptureIfComplete(captureId: Long): Boolean {
        // A missing capture, session id or stored session returns false, meaning the capture
        // cannot be aggregated yet, and nothing is changed.
        val capture = captureDataManager.getAccessoryCapture(captureId) ?: return false
        val sessionId = capture.sessionId ?: return false
        val transientSession = sessionDataManager.getSession(sessionId) ?: return false

        // Skip aggregation if the capture has already been processed
        val hasBeenProcessed =
            capture.processed == CaptureProcessed.Processed || capture.processed == CaptureProcessed.Cleared
        // Processed and Cleared captures return true without redoing any work. A Failed capture is
        // not in this set, so it is evaluated again.
        if (hasBeenProcessed) {
            Logger.d(
                tag,
                "Attempting to aggregate capture that has already been processed, skipping.."
            )
            Metrics.recordCounter(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.AGGREGATE_CAPTURE_ALREADY_COMPLETED,
            )
            return true
        }


        Logger.d(
            tag,
            "Checking if capture [captureId: $captureId] is complete: ${capture.isCaptureComplete()}"
        )

        // Used only for the aggregation metrics below.
        val workflowType = captureReasonToWorkflowType(capture.reason)

        // Terminal status represents either completely received or failed transferring segments from accessory
        val captureSegments = captureDataManager.getAllSegmentsForCapture(capture.id)
        // Only segments whose transfer completed must be Processed or Rejected. Segments whose
        // transfer failed or is pending are ignored here, and an empty filtered list passes. For
        // example, one Complete and Processed segment plus one Failed transfer gives true.
        val allSegmentsTransferredSuccessfully =
            captureSegments.filter { it.transferStatus == AccessoryAudioSegmentTransferStatus.Complete }.all {
                TERMINAL_SEGMENT_WORKFLOW_STATES.contains(it.workflowStatus)
            }

        // Counts segments whose transfer finished either way. For example, segmentCount 5 with
        // three Complete, one Failed and one pending gives 4, so aggregation is skipped.
        val requestedSegmentsFromAccessoryCount = captureSegments.count {
            TERMINAL_SEGMENT_TRANSFER_STATES.contains(it.transferStatus)
        }

        Logger.d(
            tag,
            "Checking if all segments have been requested from accessory for capture [captureId: $captureId] " +
                    "(expected: ${capture.segmentCount}, requested: $requestedSegmentsFromAccessoryCount): " +
                    "${(capture.segmentCount == requestedSegmentsFromAccessoryCount)}"
        )

        Logger.d(
            tag,
            "Checking if all transferred segments have been processed for capture [captureId: $captureId]: $allSegmentsTransferredSuccessfully"
        )

        return when {
            // All three must hold: the capture reports itself complete, every expected segment was
            // requested, and every transferred segment reached a terminal workflow state.
            capture.isCaptureComplete()
                    && capture.segmentCount == requestedSegmentsFromAccessoryCount
                    && allSegmentsTransferredSuccessfully -> {
                // Aggregate all segments in the session
                val sessionSegments =
                    sessionDataManager.getSegmentsBySessionId(sessionId).map { it.segment!! }
                        .toTypedArray()

                // sessionSegments come from the session store by session id, not from this
                // capture's segment records. Every stored record must carry a segment, or the !!
                // above throws.
                Logger.i(
                    tag,
                    "Aggregating ${sessionSegments.size} segments for capture [captureId: $captureId, sessionId: $sessionId"
                )

                // VBM Sync reporting segments are ready for aggregation !
                val aggregateAudioSegments =
                    captureSegments.filter { it.workflowStatus == AccessoryAudioSegmentWorkflowStatus.Processed }
                // Only Processed capture segments get AGGREGATE_RESULTS events. Rejected ones have
                // no results to aggregate.
                val aggregationStartTime = System.currentTimeMillis()
                aggregateAudioSegments.forEach { segment ->
                    syncEventOrchestrator.reportEvent(
                        TraceIdCalculator.getTraceIdFor(segment.segmentId!!),
                        VbmSyncStage.AGGREGATE_RESULTS,
                        StageState.IN_PROGRESS,
                        aggregationStartTime,
                        aggregationStartTime,
                    )
                }

                // Create a new session
                val session = sessionAggregator.aggregateSessionFromSegments(sessionSegments)
                // The aggregation metric is reported whether or not the aggregator returned a
                // session.
                sessionMetrics.reportSessionAggregation(
                    workflowType,
                    sessionSegments.size
                )
                // VBM Sync reporting aggregations for these segments ready for Upload!
                aggregateAudioSegments.forEach { segment ->
                    syncEventOrchestrator.reportEvent(
                        TraceIdCalculator.getTraceIdFor(segment.segmentId!!),
                        VbmSyncStage.AGGREGATE_RESULTS,
                        StageState.COMPLETE,
                        System.currentTimeMillis(),
                        aggregationStartTime,
                    )
                }

                // On success, the aggregated session takes its start time and mode from the
                // transient session and is saved under the same id.
                if (session != null) {
                    Logger.i(
                        tag,
                        "Successfully aggregated session [sessionId: $sessionId] " +
                                "from audio capture [captureId: ${capture.id}, reason: ${capture.reason?.name} "
                    )
                    val endTimeRetro: Long
                    // A captureEndTime of 0 is treated as no end time, and the latest segment end
                    // time is used instead, which must exist or the !! throws. The counter records
                    // 1.0 or 0.0, so its average is the share of sessions aggregated without an
                    // end time.
                    if (capture.captureEndTime == 0L) {
                        Metrics.recordCounter(
                            MetricMethod.ACCESSORY_SYNC,
                            MetricCounterName.SESSION_AGGREGATED_WITH_NO_END_TIME,
                            1.0
                        )
                        endTimeRetro =
                            captureDataManager.getLatestSegmentEndTimeForCapture(capture.id)!!
                    } else {
                        Metrics.recordCounter(
                            MetricMethod.ACCESSORY_SYNC,
                            MetricCounterName.SESSION_AGGREGATED_WITH_NO_END_TIME,
                            0.0
                        )
                        endTimeRetro = capture.captureEndTime
                    }

                    // Duration runs from the transient session's start to the chosen end. For
                    // example, a start of 10,000 and an end of 70,000 give 60,000 ms.
                    val durationRetro = endTimeRetro - transientSession.session!!.startTimestamp
                    session.startTimestamp = transientSession.session!!.startTimestamp
                    session.mode = transientSession.session!!.mode
                    session.durationMillis = durationRetro
                    sessionDataManager.updateSession(sessionId, session)
                } else {
                    // When aggregation yields no session, the stored session is force-completed
                    // instead, and the steps below still schedule an upload and mark the capture
                    // Processed.
                    sessionDataManager.forceCompleteSession(sessionId)
                    Logger.i(
                        tag,
                        "Failed to create session from audio capture [captureId: ${capture.id}, reason: ${capture.reason?.name}]"
                    )
                    Metrics.recordError(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricErrorName.WORKFLOW_JOB_SESSION_INVALID
                    )
                    AccessoryMetrics.cleanCaptureEntry(capture.id)
                }

                // Mark the session for upload in the background
                GlobalScope.launch {
                    // Launched in GlobalScope, so this method returns true without waiting for the
                    // upload to be scheduled, and an upload failure cannot change the result.
                    hdsUploadManager.scheduleUploadSession(sessionId)
                }

                sessionMetrics.reportSessionCreation(sessionId, capture)
                // Receives every segment of the capture, including rejected and failed ones.
                sessionMetrics.reportProcessingSuccessRate(sessionId, capture, captureSegments)
                // Reporting the case where we see rejected segments but we still attempt to aggregate a session
                val rejectedSegments =
                    captureSegments.filter { it.workflowStatus == AccessoryAudioSegmentWorkflowStatus.Rejected }
                // Rejected segments do not stop aggregation. They are only counted here.
                if (rejectedSegments.isNotEmpty()) {
                    Metrics.recordCounter(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricCounterName.SESSION_CREATE_WITH_REJECTED_SEGMENTS
                    )
                }
                // The capture is marked Processed before its data is cleared. If clearing fails,
                // later calls still return early at the already-processed check.
                setCaptureProcessedStatus(captureId = capture.id, CaptureProcessed.Processed)
                if (!captureDataManager.clearCaptureData(captureId)) {
                    Logger.w(tag, "Unable to clear audio files for capture: ${capture.id}")
                    Metrics.recordError(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricErrorName.WORKFLOW_CLEANUP_FAILED
                    )
                }
                true
            }

            else -> {
                Logger.d(
                    tag,
                    "Conditions not met, skipping aggregation for capture [captureId: $captureId]"
                )
                // false leaves everything as it was, so the next completion callback or processing
                // pass can try again.
                false
            }
        }
    }

    // Builds a controller that creates the audio workflow lazily through createWorkflow. Each time
    // the factory runs, it reads the embedding again, deletes expired playback files and chooses a
    // playback path. A missing embedding only logs a warning, and the workflow is still created
    // with a null embedding.
    private fun defaultWorkflowController(
        captureId: Long,
        sessionId: String,
        workflowType: WorkflowType,
        journalConfig: WorkflowConfiguration.JournalConfiguration,
        audioPlaybackTreatment: String,
    ): AccessoryWorkflowController {
        val createWorkflow: () -> AudioProcessor<Boolean, SentimentFlushData> = {
            val embedding = EnrollmentDataManager.getAccessoryEmbeddingFromStorage(context)
            if (embedding == null) {
                Logger.w(tag, "No Embeddings found. Ensure that user has completed Speaker Id Enrollment.")
            }

            deleteExpiredAudioPlaybackFiles()

            var audioPlaybackPath: String? = null
            if (audioPlaybackTreatment == "T1") {
                val directory = FileDirectories.getAccessoryAudioPlaybackDirectory(context)
                // With sessionId "p1" this gives audio_session_p1.wav. That name matches the
                // prefix and extension that deleteExpiredAudioPlaybackFiles removes after 4 days.
                audioPlaybackPath = File(directory, "audio_session_$sessionId.wav").absolutePath
                Logger.d(tag, "Saving audio for playback at $audioPlaybackPath")
            }

            Workflow.create(
                context = context,
                metricMethod = MetricMethod.ACCESSORY_WORKFLOW,
                workflowType = workflowType,
                filePath = audioPlaybackPath,
                voiceSegmentationConfig = WorkflowConfiguration.createAccessoryConfiguration(),
                journalConfig = journalConfig,
                speakerEmbedding = embedding,
                onSentimentResult = { },
            )
        }
        // The String argument is ignored. Each completion records success and then tries to
        // aggregate the capture.
        val onWorkflowCompleted: suspend (String?) -> Unit = {
            Metrics.recordSuccess(
                MetricMethod.ACCESSORY_SYNC,
                MetricFailureName.WORKFLOW_JOB_COMPLETED
            )
            aggregateCaptureIfComplete(captureId)
        }
        return AccessoryWorkflowController(context, createWorkflow, onWorkflowCompleted, workflowType)
    }

    // Serialises this read-modify-write on the orchestrator instance, which covers only callers
    // that go through this same object. An unknown capture id does nothing.
    @Synchronized
    fun setCaptureProcessedStatus(captureId: Long, processedStatus: CaptureProcessed) {
        captureDataManager.getAccessoryCapture(captureId)?.let { updatedCapture ->
            updatedCapture.processed = processedStatus
            captureDataManager.updateAccessoryCapture(captureId, updatedCapture)
        }
    }

    // Only Scheduled and User reasons get a retrospective workflow type. Any other value,
    // including null, maps to OTHER.
    private fun captureReasonToWorkflowType(captureReason: CaptureReason?): WorkflowType {
        return when (captureReason) {
            CaptureReason.Scheduled -> WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE
            CaptureReason.User -> WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE
            else -> WorkflowType.OTHER
        }
    }

    /**
     * Record error and failure metrics, then notify the error callback that this capture
     * could not be processed
     */
    private fun failCaptureWithMetricError(metricErrorName: MetricErrorName) {
        Metrics.recordError(
            MetricMethod.ACCESSORY_SYNC,
            metricErrorName,
        )
        Metrics.recordFailure(
            MetricMethod.ACCESSORY_SYNC,
            MetricFailureName.WORKFLOW_JOB_COMPLETED,
        )
        // Always non-retriable. The one retriable signal comes from the workflow start failure in
        // processAudioForCapture.
        onWorkflowError.invoke(false)
    }

    /** Delete any audio playback files in the audio playback directory that are more than 4 days old */
    private fun deleteExpiredAudioPlaybackFiles() {
        val audioPlaybackDirectory = FileDirectories.getAccessoryAudioPlaybackDirectory(context)

        // A missing path, or a path that is not a directory, gives an empty list, so nothing is
        // deleted.
        val files = if (audioPlaybackDirectory.isDirectory) {
            // The cutoff is now minus 345,600,000 ms, from 4 × 24 × 60 × 60 × 1000, which fits in
            // an Int. It is computed again for each file. For example, a file modified 5 days ago
            // is deleted and one modified 3 days ago is kept.
            audioPlaybackDirectory.listFiles().filter { file ->
                val cutoff = Date(Date().time - 4 * 24 * 60 * 60 * 1000) // 4 days ago

                // Make sure the file is still around, is a .wav, starts with the prefix,
                // and the last modified was before the cutoff date
                file.exists()
                        && file.extension == "wav"
                        && file.name.startsWith("audio_session_")
                        && Date(file.lastModified()).before(cutoff)
            }
        } else {
            emptyList<File>()
        }

        for (file in files) {
            if (file.exists()) {
                // The result of delete is not checked. A file that stays is filtered in again the
                // next time a workflow is created.
                file.delete()
            }
        }
    }
}
