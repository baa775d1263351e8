/*
 * Force-completes accessory audio captures whose sessions are still pending. It works on either
 * one capture by id or every capture tied to a session created more than two hours ago. Both
 * public entry points launch a GlobalScope coroutine and pass each capture to
 * forceCompleteCapture, which records reason-specific counters, stores the capture as completed
 * with a count of processed segments, and reports pending-transfer segments as NO_DATA sync
 * events. It then calls aggregateCapture, which builds or force-completes the session, schedules
 * its upload, reports session metrics, marks the capture Processed and clears its data. All
 * persistent state lives in the injected managers.
 */
package com.amazon.sentiment.accessory

import android.content.Context

import com.amazon.sentiment.HdsUploadManager
import com.amazon.sentiment.RustSessionAggregator
import com.amazon.sentiment.SegmentPersistor
import com.amazon.sentiment.SessionAggregator
import com.amazon.sentiment.SessionDataManager
import com.amazon.sentiment.SessionMetricsPmet
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.metrics.AtMostOnceMetricsPmet
import com.amazon.sentiment.metrics.TraceIdCalculator
import com.amazon.sentiment.metrics.VbmSyncEventOrchestrator
import com.amazon.sentiment.metrics.VbmSyncStage
import com.amazon.sentiment.persistence.AccessoryAudioSegmentTransferStatus
import com.amazon.sentiment.persistence.AccessoryAudioSegmentWorkflowStatus
import com.amazon.sentiment.persistence.AccessoryCapture
import com.amazon.sentiment.persistence.AccessoryCaptureDataManager
import com.amazon.sentiment.persistence.CaptureProcessed
import com.amazon.sentiment.persistence.CaptureReason
import com.amazon.sentiment.persistence.MetricLockPersistor
import com.amazon.sentiment.scheduling.ScheduleProducer
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.isActive
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

/**
 * The default sessionMetrics is built with its own SessionDataManager(context) and receives the
 * atMostOnceMetrics argument. A custom atMostOnceMetrics therefore only takes effect while
 * sessionMetrics keeps its default. The schedule is read once at construction and is null when no
 * auto duty cycle schedule exists.
 */
class PendingSessionForceCompleter(
    context: Context,
    private val sessionDataManager: SessionDataManager = SessionDataManager(context),
    private val accessoryCaptureDataManager: AccessoryCaptureDataManager =
        AccessoryCaptureDataManager(context),
    atMostOnceMetrics: AtMostOnceMetricsPmet =
        AtMostOnceMetricsPmet(MetricLockPersistor.getInstance(context)),
    private val sessionMetrics: SessionMetricsPmet =
        SessionMetricsPmet(
            sessionDataManager = SessionDataManager(context),
            segmentPersistor = SegmentPersistor.getInstance(context),
            metricMethod = MetricMethod.FORCE_COMPLETE,
            schedule = ScheduleProducer(context).getAutoDutyCycleSchedules().firstOrNull(),
            atMostOnceMetrics = atMostOnceMetrics,
        ),
    private val hdsUploadManager: HdsUploadManager = HdsUploadManager(context),
    private val sessionAggregator: SessionAggregator = RustSessionAggregator,
    private val syncEventOrchestrator: SyncEventOrchestrator<VbmSyncStage> =
        VbmSyncEventOrchestrator.getSharedOrchestrator(context),
) {
    /**
     * Forces completion of a specific pending session.
     *
     * @param captureId The ID of the capture to complete
     * @return Job that can be used to track completion
     */
    fun forceCompletePendingSession(captureId: Long): Job =
        GlobalScope.launch {
            // The lookup runs inside the launched coroutine, so the caller gets the Job at once.
            // An unknown id only logs, and the Job still completes normally.
            val capture = accessoryCaptureDataManager.getAccessoryCapture(captureId)
            if (capture != null) {
                forceCompleteCapture(capture)
            } else {
                Logger.i(
                    TAG,
                    "Could not find pending capture for captureId: $captureId",
                )
            }
        }

    /**
     * Forces completion of all pending sessions that are older than 2 hours.
     *
     * @return Job that can be used to track completion
     */
    fun forceCompleteAllPendingSessions(): Job =
        GlobalScope.launch {
            // Pending captures are selected once, before the loop. Captures that become pending
            // while it runs wait for the next call.
            val captures = getPendingCaptures()
            for (it in captures) {
                // isActive is checked before each capture. Cancelling the Job stops new captures
                // from starting but does not interrupt one already in forceCompleteCapture, and
                // each remaining capture is only logged as skipped.
                if (isActive) {
                    forceCompleteCapture(it)
                } else {
                    Logger.d(
                        TAG,
                        "Skipping capture [captureId: ${it.id}] - Coroutine job is no longer active",
                    )
                }
            }
        }

    /**
     * Retrieves pending captures from data manager.
     *
     * @return Array of pending captures
     */
    private fun getPendingCaptures(): Array<AccessoryCapture> {
        // For example, with now = 10,000,000 ms the cutoff is 10,000,000 - 7,200,000 = 2,800,000,
        // so only sessions created before that instant qualify.
        val pendingSessionCutoffTimeMillis =
            System.currentTimeMillis() - MIN_PENDING_SESSION_AGE_MILLISECONDS
        val pendingSessionsCutoffTimestamp =
            sessionDataManager.getPendingSessionsCreatedBeforeCutoff(
                pendingSessionCutoffTimeMillis,
            )
        Logger.i(
            TAG,
            "Found ${pendingSessionsCutoffTimestamp.size} pending sessions created " +
                "before $pendingSessionCutoffTimeMillis",
        )
        // Sessions with a null sessionId are dropped here, so only captures linked to a real
        // session id are looked up.
        val sessionIds =
            pendingSessionsCutoffTimestamp
                .mapNotNull { it.sessionId }
                .toTypedArray()
        val captures = accessoryCaptureDataManager.getAccessoryCapturesBySessions(sessionIds)
        Logger.d(TAG, "Found ${captures.size} associated captures: ${captures.map { it.id }}")
        return captures
    }

    /**
     * Completes the pending session associated with capture.
     *
     * @param capture The capture to complete
     */
    suspend fun forceCompleteCapture(capture: AccessoryCapture) {
        // Captures already Cleared or Processed are left untouched, which makes repeated calls on
        // a finished capture return here.
        if (capture.processed == CaptureProcessed.Cleared ||
            capture.processed == CaptureProcessed.Processed
        ) {
            Logger.d(
                TAG,
                "Capture is cleaned up or already processed, " +
                    "capture.processed: " + capture.processed,
            )
            return
        }

        Logger.i(
            TAG,
            "Force completing pending session [sessionId: ${capture.sessionId}] " +
                "for capture [captureId: ${capture.id}]",
        )
        // This segment list is read once and reused for the Processing count, the Processed count
        // and the pending-transfer events. aggregateCapture reads segments again from its own
        // sources.
        val segments = accessoryCaptureDataManager.getAllSegmentsForCapture(capture.id)

        // Log if any segments are still in Processing workflow status
        val processingSegments =
            segments.filter {
                // Segments still in Processing do not block force completion; they are only
                // counted as a metric.
                it.workflowStatus == AccessoryAudioSegmentWorkflowStatus.Processing
            }
        if (processingSegments.isNotEmpty()) {
            Logger.d(
                TAG,
                "Found ${processingSegments.size} segments in workflow processing, recording" +
                    " metric and continuing with force complete.",
            )
            // The same reason mapping is used for every metric in this method: Scheduled maps to
            // the ADC name, User to MANUAL, and any other value, including a missing reason, to
            // UNKNOWN.
            when (capture.reason) {
                CaptureReason.Scheduled -> {
                    Metrics.recordCounter(
                        MetricMethod.FORCE_COMPLETE,
                        MetricCounterName.FORCE_COMPLETE_SESSION_WITH_PROCESSING_SEGMENTS_ADC,
                    )
                }
                CaptureReason.User -> {
                    Metrics.recordCounter(
                        MetricMethod.FORCE_COMPLETE,
                        MetricCounterName.FORCE_COMPLETE_SESSION_WITH_PROCESSING_SEGMENTS_MANUAL,
                    )
                }
                else -> {
                    Metrics.recordCounter(
                        MetricMethod.FORCE_COMPLETE,
                        MetricCounterName.FORCE_COMPLETE_SESSION_WITH_PROCESSING_SEGMENTS_UNKNOWN,
                    )
                }
            }
        }

        // Capture has ended, but session is still processing
        // Record metric
        if (capture.isCaptureComplete()) {
            // This counts captures whose audio capture had already ended yet still reached force
            // completion. The work below runs whether or not this branch was taken.
            Logger.d(
                TAG,
                "Capture [captureId: ${capture.id}] has ended but session is still processing, " +
                    "recording metric",
            )

            when (capture.reason) {
                CaptureReason.Scheduled -> {
                    Metrics.recordCounter(
                        MetricMethod.FORCE_COMPLETE,
                        MetricCounterName.COMPLETED_AUDIO_CAPTURE_STILL_PENDING_ADC,
                    )
                }
                CaptureReason.User -> {
                    Metrics.recordCounter(
                        MetricMethod.FORCE_COMPLETE,
                        MetricCounterName.COMPLETED_AUDIO_CAPTURE_STILL_PENDING_MANUAL,
                    )
                }
                else -> {
                    Metrics.recordCounter(
                        MetricMethod.FORCE_COMPLETE,
                        MetricCounterName.COMPLETED_AUDIO_CAPTURE_STILL_PENDING_UNKNOWN,
                    )
                }
            }
        }

        // Segment count only includes segments that have finished processing
        val processedSegments =
            segments.filter {
                it.workflowStatus == AccessoryAudioSegmentWorkflowStatus.Processed
            }
        // Only Processed segments count. For example, 5 segments with 3 Processed and 2 Processing
        // give segmentCount = 3.
        capture.segmentCount = processedSegments.size
        // The capture is marked completed whatever the segment states are. The update result only
        // decides whether the log line is written, and the flow continues even if the update
        // fails.
        capture.captureCompleted = 1
        if (accessoryCaptureDataManager.updateAccessoryCapture(capture.id, capture)) {
            Logger.i(
                TAG,
                "Ending capture [captureId: ${capture.id}], setting " +
                    "captureCompleted to TRUE [segmentCount: ${capture.segmentCount}]",
            )
        }

        // Without a session id the capture stays stored as completed but is neither aggregated nor
        // marked Processed, so a later run will pick it up again.
        if (capture.sessionId == null) {
            Logger.i(
                TAG,
                "Force complete of capture [captureId: ${capture.id}] failed " +
                    "-no session Id found",
            )
            when (capture.reason) {
                CaptureReason.Scheduled -> {
                    Metrics.recordError(
                        MetricMethod.FORCE_COMPLETE,
                        MetricErrorName.AUDIO_CAPTURE_FORCE_COMPLETE_NO_SESSION_ID_ADC,
                    )
                }
                CaptureReason.User -> {
                    Metrics.recordError(
                        MetricMethod.FORCE_COMPLETE,
                        MetricErrorName.AUDIO_CAPTURE_FORCE_COMPLETE_NO_SESSION_ID_MANUAL,
                    )
                }
                else -> {
                    Metrics.recordError(
                        MetricMethod.FORCE_COMPLETE,
                        MetricErrorName.AUDIO_CAPTURE_FORCE_COMPLETE_NO_SESSION_ID_UNKNOWN,
                    )
                }
            }
            return
        }

        // Create a sync event indicating segments still pending transfer had no data
        segments
            .filter { it.transferStatus == AccessoryAudioSegmentTransferStatus.Pending }
            .forEach { segment ->
                val currentTimeMillis = System.currentTimeMillis()
                // Each pending segment gets its own trace id from its segment id. The event time
                // and sync start come from the same clock reading.
                val traceId = TraceIdCalculator.getTraceIdFor(segment.segmentId!!)
                syncEventOrchestrator.reportEvent(
                    traceId = traceId,
                    stage = VbmSyncStage.DOWNLOAD_AUDIO,
                    updatedState = StageState.NO_DATA,
                    eventTimeMillis = currentTimeMillis,
                    syncStartMillis = currentTimeMillis,
                )
            }

        // Aggregate session and schedule upload
        aggregateCapture(capture)

        // Report success metric
        when (capture.reason) {
            // The success counter is recorded after aggregateCapture returns, and its Boolean
            // result is not checked, so it is counted even when aggregation returned false.
            CaptureReason.Scheduled -> {
                Metrics.recordCounter(
                    MetricMethod.FORCE_COMPLETE,
                    MetricCounterName.CAPTURE_COMPLETED_BY_FORCE_COMPLETION_ADC,
                )
            }
            CaptureReason.User -> {
                Metrics.recordCounter(
                    MetricMethod.FORCE_COMPLETE,
                    MetricCounterName.CAPTURE_COMPLETED_BY_FORCE_COMPLETION_MANUAL,
                )
            }
            else -> {
                Metrics.recordCounter(
                    MetricMethod.FORCE_COMPLETE,
                    MetricCounterName.CAPTURE_COMPLETED_BY_FORCE_COMPLETION_UNKNOWN,
                )
            }
        }
    }

    /**
     * Returns false without changing anything when the capture has no session id or the session is
     * not found. In that case the capture is not marked Processed. Otherwise it always returns
     * true, even if aggregation produced nothing or data clearing failed.
     */
    private fun aggregateCapture(capture: AccessoryCapture): Boolean {
        val captureId = capture.id
        val sessionId = capture.sessionId ?: return false
        val session = sessionDataManager.getSession(sessionId) ?: return false

        // The workflow type derived from the capture reason is used only to tag the aggregation
        // metric below.
        val workflowType = capture.getReasonAsWorkflowType()
        val segments =
            sessionDataManager
                .getSegmentsBySessionId(sessionId)
                .mapNotNull { it.segment }
                .toTypedArray()

        Logger.i(
            TAG,
            "Aggregating ${segments.size} segments for capture [captureId: $captureId, " +
                "sessionId: $sessionId",
        )
        // A null result means no session could be built from these segments; the else branch then
        // force-completes the stored session instead.
        val aggregatedSession = sessionAggregator.aggregateSessionFromSegments(segments)
        // The aggregation metric is reported before the null check, so it counts failed
        // aggregations as well as successful ones.
        sessionMetrics.reportSessionAggregation(workflowType, segments.size)

        if (aggregatedSession != null) {
            Logger.i(
                TAG,
                "Successfully aggregated session [sessionId: $sessionId] from " +
                    "audio capture [captureId: ${capture.id}, reason: ${capture.reason?.name} ",
            )
            val endTime = accessoryCaptureDataManager.getLatestSegmentEndTimeForCapture(capture.id)
            // Duration runs from the stored session start to the latest segment end of this
            // capture. For example, a start of 1,000,000 and an end of 1,900,000 give 900,000 ms.
            val sessionDuration = endTime!! - session.session!!.startTimestamp
            // Start time and mode are copied from the stored session, so overwriting it with the
            // aggregate keeps those values.
            aggregatedSession.startTimestamp = session.session!!.startTimestamp
            aggregatedSession.mode = session.session!!.mode
            aggregatedSession.durationMillis = sessionDuration
            sessionDataManager.updateSession(sessionId, aggregatedSession)
        } else {
            sessionDataManager.forceCompleteSession(sessionId)
            Logger.i(
                TAG,
                "Failed to create session from audio capture [captureId: ${capture.id}, " +
                    "reason: ${capture.reason?.name}]",
            )
            Metrics.recordError(MetricMethod.FORCE_COMPLETE, MetricErrorName.WORKFLOW_JOB_SESSION_INVALID)
        }

        // The upload is started in a separate coroutine and not awaited, so metrics and cleanup
        // below go ahead without waiting for it.
        GlobalScope.launch {
            hdsUploadManager.scheduleUploadSession(sessionId)
        }

        sessionMetrics.reportSessionCreation(sessionId, capture)
        // Segments are re-read here rather than reusing a list, so the success-rate report sees
        // the capture's current stored segment state.
        val segmentList = accessoryCaptureDataManager.getAllSegmentsForCapture(capture.id)
        sessionMetrics.reportProcessingSuccessRate(sessionId, capture, segmentList)

        // Marking the capture Processed is what lets forceCompleteCapture skip it on later runs.
        capture.processed = CaptureProcessed.Processed
        accessoryCaptureDataManager.updateAccessoryCapture(captureId, capture)

        // A failed clear is only logged and counted; the capture stays Processed and the method
        // still returns true.
        if (!accessoryCaptureDataManager.clearCaptureData(captureId)) {
            Logger.w(TAG, "Unable to clear audio files for capture: ${capture.id}")
            Metrics.recordError(MetricMethod.FORCE_COMPLETE, MetricErrorName.WORKFLOW_CLEANUP_FAILED)
        }

        return true
    }

    companion object {
        private const val TAG = "SessionForceCompleter"
        /**
         * Two hours, or 7,200,000 ms, is the minimum age of a session before
         * forceCompleteAllPendingSessions treats it as stuck.
         */
        private val MIN_PENDING_SESSION_AGE_MILLISECONDS = TimeUnit.HOURS.toMillis(2)
    }
}
