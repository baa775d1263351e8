package com.amazon.sentiment.workflow

import android.content.Context
import com.amazon.sentiment.AudioProcessor
import com.amazon.sentiment.RustSessionAggregator
import com.amazon.sentiment.SegmentNotabilityCalculator
import com.amazon.sentiment.SegmentPersistor
import com.amazon.sentiment.SentimentFlushData
import com.amazon.sentiment.SessionDataManager
import com.amazon.sentiment.SessionMetrics
import com.amazon.sentiment.SessionMetricsPmet
import com.amazon.sentiment.Workflow
import com.amazon.sentiment.WorkflowConfiguration
import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.common.Session
import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics.recordCounter
import com.amazon.sentiment.instrumentation.SystemMetrics
import com.amazon.sentiment.metrics.AtMostOnceMetricsPmet
import com.amazon.sentiment.persistence.MetricLockPersistor
import com.amazon.sentiment.persistence.SessionPersistor
import com.amazon.sentiment.persistence.datamart.ContinuousImprovementStatus
import com.amazon.sentiment.persistence.datamart.DatamartUploadParam
import com.amazon.sentiment.persistence.datamart.UploadParamDataManager
import com.amazon.sentiment.scheduling.ScheduleProducer
import java.io.File

/**
 * WorkflowController handles the clean-up and feedback to the workflow layer
 * after the actual workflow finishes executing.
 */
abstract class WorkflowController(
    private val context: Context,
    private val onWorkflowCompleted: suspend (String?) -> Unit = {},
    private val workflowType: WorkflowType = WorkflowType.LIVE_MODE,
    private val sessionMetrics: SessionMetrics = SessionMetricsPmet(
        sessionDataManager = SessionDataManager(context),
        segmentPersistor = SegmentPersistor.getInstance(context),
        metricMethod = MetricMethod.WORKFLOW,
        ScheduleProducer(context)
            .getAutoDutyCycleSchedules()
            .firstOrNull(),
        atMostOnceMetrics = AtMostOnceMetricsPmet(MetricLockPersistor.getInstance(context)),
    ),
) {
    // Never set to true here, so the VAD metric currently always reports no voice.
    private var vadDetectedVoice: Boolean = false;
    // Both helpers are built from the context once per controller and reused for every flush.
    private val uploadParamDataManager = UploadParamDataManager(context)
    private val segmentPersistor = SegmentPersistor.getInstance(context)

    /**
     * Basic flush workflow with no buffer
     */
    internal suspend fun flushAndProcessWorkflow(
        workflow: AudioProcessor<Boolean, SentimentFlushData>,
        pendingSessionId: String?,
    ) {
        // Segments are persisted inside flushWorkflow before any session exists. They are linked
        // to a session afterwards.
        val (segmentArray, segments) = flushWorkflow(workflow)
        val finalSessionId =
            aggregateSessionAndUpdateSegments(
                segments,
                segmentArray,
                pendingSessionId,
            )
        // Called even when finalSessionId is null, so release and the completion callback happen
        // on every flush.
        completeWorkflow(finalSessionId, workflow)
        // Runs after completion, so the workflow handle has already been released. Only its
        // journal configuration is read here.
        scheduleDatamartUpload(workflow, finalSessionId)
    }

    /**
     * A thin wrapper function that just flushes the workflow
     * @returns a Pair of the segment array and the segments list, the segments list should ideally be eliminated
     *          as the segment array should be able to be used everywhere (minimal refactoring scope)
     */
    internal fun flushWorkflow(workflow: AudioProcessor<Boolean, SentimentFlushData>): Pair<Array<Segment>, List<String>> {
        val flushResults = workflow.flush()
        // A flush with no segments is treated as an empty array, which leads to the empty-session
        // path.
        val segmentArray = flushResults.segments ?: emptyArray<Segment>()
        // The IDs come back in the same order as segmentArray.
        val segments = segmentArray.map { segmentPersistor.create(it) }
        return segmentArray to segments
    }

    /**
     * Stores all the segments in the session in the persistence layer, creates a session for the
     * entire workflow and links the segments to the session.
     * @param pendingSessionId is the session ID to use to update segments with, if null, we'll
     *  attempt to create a new session to update segments with
     * @return the new session ID if one was generated, otherwise it will return the passed in session ID
     */
    public fun aggregateSessionAndUpdateSegments(
        segmentIdList: List<String>,
        segments: Array<Segment>,
        pendingSessionId: String? = null,
    ): String? {
        var finalSessionId = pendingSessionId
        if (pendingSessionId == null) {
            Logger.d(
                TAG,
                "No existing session ID - aggregating new session for ${segments.size} segments."
            )
            val session: Session? =
                if (segments.isEmpty()) {
                    Logger.d(TAG, "We were passed no segments with user data, creating empty session.")
                    null
                } else {
                    RustSessionAggregator.aggregateSessionFromSegments(segments)
                }
            if (session != null) {
                finalSessionId = sessionPersistor.create(session)
                Logger.i(
                    TAG,
                    "Workflow completed a session, " +
                        "sessionId=$finalSessionId, " +
                        "segmentCount=${segments.size}, " +
                        "startTimestamp=${session.startTimestamp}, " +
                        "durationMillis=${session.durationMillis}",
                )
            } else {
                // Reached when there was no pending ID and either no segments came back or the
                // aggregator returned null. The pending ID logged here is therefore always null.
                recordEmptyFlush(finalSessionId)
                finalSessionId = null
            }
        }
        // A pending ID skips aggregation entirely. The segments from this flush are linked to that
        // existing session, and its creation metric is still reported.
        if (finalSessionId != null) {
            sessionMetrics.reportSessionCreation(finalSessionId)

            // A result of 0 means no row matched the segment ID. That case is skipped silently,
            // and the loop carries on with the rest.
            for (segmentId in segmentIdList) {
                val result =
                    segmentPersistor.updateSessionIdForSegment(
                        segmentId = segmentId,
                        sessionId = finalSessionId,
                    )
                if (result > 0) {
                    Logger.d(TAG, "Updated session ID: $finalSessionId for segment $segmentId")
                }
            }

            // UPDATE NOTABILITIES AFTER SEGMENTS ARE RE-ASSIGNED TO SESSION
            updateNotabilityForSegments(finalSessionId)
        }
        return finalSessionId
    }

    private fun updateNotabilityForSegments(sessionId: String) {
        val segments = segmentPersistor.getSegmentsBySessionId(sessionId)
        // Reads the same query twice, so targets and comparison set are the same rows. Scores are
        // relative to every segment now linked to the session, not just those from this flush.
        val allSegments = segmentPersistor.getSegmentsBySessionId(sessionId)

        if (segments.isEmpty()) return

        val calculator = SegmentNotabilityCalculator()
        val results =
            calculator.getNotabilityForSegments(
                segmentsWithSegmentId = segments,
                clonedSegmentsWithSegmentId = allSegments,
            )

        for (index in segments.indices) {
            // results is indexed in step with segments, so the calculator is expected to return
            // one result per target segment, in order.
            val result = results[index]
            val segmentId = segments[index].first
            segmentPersistor.updateActivationNotability(segmentId, result.notability)
            // Valence notability is written from the same result.notability value as activation.
            segmentPersistor.updateValenceNotability(segmentId, result.notability)
            segmentPersistor.updateNotabilityVersion(segmentId, calculator.notabilityVersion)
        }
    }

    /**
     * Handles the final clean-up of the workflow layer and notifies the completion callback.
     * @param sessionId is the session id that was generated during this workflow
     * @param workflow the handle of the workflow that was used to generate the session data
     */
    suspend fun completeWorkflow(
        sessionId: String?,
        workflow: AudioProcessor<Boolean, SentimentFlushData>,
    ) {
        // Release workflow to free up resources as soon as possible.
        workflow.release()
        // Reports the flag, then resets it so the next workflow on this controller starts with no
        // voice detected.
        recordVADMetric(vadDetectedVoice)
        vadDetectedVoice = false
        // Record the app memory right at the end of the workflow
        SystemMetrics.recordMemory(MetricMethod.GLOBAL, MetricCounterName.APP_MEMORY_USE_KBYTES)
        // The callback is triggered in all cases, even when the sessionId is null
        onWorkflowCompleted(sessionId)
    }

    /**
     * Schedules a datamart upload job if datamart upload has not been disabled,
     * otherwise deletes the workflow directory of ineligible workflows.
     *
     * Should only be invoked after the workflow has been flushed and completed.
     *
     * @param workflow the handle of the workflow that was used to generate the session data
     * @param sessionId is the session id that was generated during this workflow
     */
    fun scheduleDatamartUpload(
        workflow: AudioProcessor<Boolean, SentimentFlushData>,
        sessionId: String?,
    ) {
        if (workflow is Workflow.SpeakerFilteredSentimentWorkflowHandle) {
            val config = workflow.journalConfig
            if (config is WorkflowConfiguration.JournalConfiguration.Enabled) {
                // If the workflow configuration is enabled for datamart upload
                val workflowDir = File(config.artifactDirectoryPath, config.instanceId)
                // Retrospective auto-duty-cycle runs, and runs without a session, never get an
                // upload record. Their journal directory is deleted instead.
                if (workflowType !=
                    WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE &&
                    sessionId != null
                ) {
                    val isSegmentConsideredForCiModel: Boolean =
                        segmentPersistor.isSessionConsideredForContinuousImprovement(sessionId)
                    // The session is read back from storage rather than taken from the aggregator.
                    // This also covers the case where a pending ID was passed in.
                    val session = SessionDataManager(context).getSession(sessionId)?.session
                    // Missing session values fall back to zero
                    val duration = session?.durationMillis ?: 0L
                    val speechAmount = session?.speechAmount ?: 0.0f
                    val hasDatamartBeenDisabled = context.getSharedPreferences("com.amazon.sentiment.Datamart", Context.MODE_PRIVATE).getBoolean("com.amazon.sentiment.disableDatamart", false)
                    // When the preference is set, no upload record is created, but the journal
                    // directory is also kept rather than deleted.
                    if (!hasDatamartBeenDisabled) {
                        uploadParamDataManager.createUploadConfig(
                            DatamartUploadParam(
                                sessionId = sessionId,
                                journalPath = workflowDir.absolutePath,
                                workflowType = workflowType.name,
                                isWorkflowSuccessful = true,
                                createdTimestamp = System.currentTimeMillis(),
                                continuousImprovementStatus =
                                    if (isSegmentConsideredForCiModel) {
                                        ContinuousImprovementStatus.CONSIDERED
                                    } else {
                                        ContinuousImprovementStatus.NOT_USED
                                    },
                                audioDurationMillis = duration,
                                speechDurationMillis = speechAmount.toLong(),
                            ),
                        )
                    }
                } else {
                    // Removes the journal directory named by instanceId under the artifact path,
                    // including everything inside it.
                    workflowDir.deleteRecursively()
                }
            }
        }
    }

    /**
     * Logs and records a metric for a workflow flush that did not return results.
     *
     * @param pendingSessionId the sessionId passed to the first function - aggregateSessionAndUpdateSegments()
     */
    private fun recordEmptyFlush(pendingSessionId: String?) {
        Logger.w(
            TAG,
            "Pending session " +
                "$pendingSessionId" +
                " was provided and is being auto completed because workflow flush did not return results.",
        )
        // Each known workflow type maps to its own counter. Any other type is counted under the
        // unknown-mode counter.
        when (workflowType) {
            WorkflowType.LIVE_MODE ->
                recordCounter(
                    MetricMethod.WORKFLOW,
                    MetricCounterName.EMPTY_FLUSH_RESULTS_LIVE_MODE,
                )
            WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE ->
                recordCounter(
                    MetricMethod.ACCESSORY_WORKFLOW,
                    MetricCounterName.EMPTY_FLUSH_RESULTS_MANUAL_MODE,
                )
            WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE ->
                recordCounter(
                    MetricMethod.ACCESSORY_WORKFLOW,
                    MetricCounterName.EMPTY_FLUSH_RESULTS_AUTO_DUTY_CYCLE_MODE,
                )
            else ->
                recordCounter(
                    MetricMethod.WORKFLOW,
                    MetricCounterName.EMPTY_FLUSH_RESULTS_UNKNOWN_MODE,
                )
        }
    }

    /**
     * Records whether voice was detected in the session, per workflow type.
     */
    private fun recordVADMetric(voiceDetected: Boolean) {
        Logger.d(TAG, "Recording VAD metrics based on voice detected: $voiceDetected")

        // Picks the voiced or no-voice counter family first, then the per-mode counter within it.
        if (voiceDetected) {
            when (workflowType) {
                WorkflowType.LIVE_MODE ->
                    recordCounter(MetricMethod.VAD, MetricCounterName.SESSION_VOICE_DETECTED_LIVE_MODE)
                WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE ->
                    recordCounter(
                        MetricMethod.VAD,
                        MetricCounterName.SESSION_VOICE_DETECTED_MANUAL_MODE,
                    )
                WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE ->
                    recordCounter(
                        MetricMethod.VAD,
                        MetricCounterName.SESSION_VOICE_DETECTED_AUTO_DUTY_CYCLE,
                    )
                else
                ->
                    recordCounter(
                        MetricMethod.VAD,
                        MetricCounterName.SESSION_VOICE_DETECTED_UNKNOWN,
                    )
            }
        } else {
            when (workflowType) {
                WorkflowType.LIVE_MODE ->
                    recordCounter(
                        MetricMethod.VAD,
                        MetricCounterName.SESSION_NO_VOICE_DETECTED_LIVE_MODE,
                    )
                WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE ->
                    recordCounter(
                        MetricMethod.VAD,
                        MetricCounterName.SESSION_NO_VOICE_DETECTED_MANUAL_MODE,
                    )
                WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE ->
                    recordCounter(
                        MetricMethod.VAD,
                        MetricCounterName.SESSION_NO_VOICE_DETECTED_AUTO_DUTY_CYCLE,
                    )
                else ->
                    recordCounter(
                        MetricMethod.VAD,
                        MetricCounterName.SESSION_NO_VOICE_DETECTED_UNKNOWN,
                    )
            }
        }
    }

    // This is declared after the methods but initialised with the other properties at construction
    // time, so it is ready before any method call.
    val sessionPersistor = SessionPersistor.getInstance(context)

    companion object {
        private const val TAG = "WorkflowController"
    }
}
