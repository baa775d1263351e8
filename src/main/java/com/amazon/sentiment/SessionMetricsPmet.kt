package com.amazon.sentiment

import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.common.SessionMode
import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.metrics.AtMostOnceMetrics
import com.amazon.sentiment.persistence.AccessoryAudioSegment
import com.amazon.sentiment.persistence.AccessoryAudioSegmentWorkflowStatus
import com.amazon.sentiment.persistence.AccessoryCapture
import com.amazon.sentiment.scheduling.AutoDutyCycleScheduleConfig

/**
 * Logs metrics using PMET mechanism
 *
 * @property[sessionDataManager] exposes data retrieval functionality valuable for metrics collection
 * @property[segmentPersistor] exposes a generic segment data store for metric value retrieval
 * @property[metricMethod] reference for recording metrics in a consistent manner.
 * @property[schedule] ADC schedule used to evaluate ADC session recordings; may be null
 * @property[atMostOnceMetrics] records counters at most once per key
 */

class SessionMetricsPmet(
    private val sessionDataManager: SessionDataManager,
    private val segmentPersistor: SegmentPersistor,
    private val metricMethod: MetricMethod,
    private val schedule: AutoDutyCycleScheduleConfig?,
    private val atMostOnceMetrics: AtMostOnceMetrics
) : SessionMetrics {

    companion object {

        /**
         * Builds a string that groups a length in minutes into ranges
         * (0-1, 1-5, 5-10, then ranges of 10 minutes, e.g. 10-20, 20-30)
         *
         * @param [length] approximate minutes of audio captured
         * @return formatted string of duration information
         */
        fun getLengthBucketString(length: Long): String {
            // Put zero length sessions by themselves
            if (length == 0L) return "0-1"

            // Group the first five minutes of information by themselves
            if (length < 5) return "1-5"

            // Group the second five minutes by themselves
            if (length < 10) return "5-10"

            // Integer division floors to the lower multiple of ten, so 37 minutes gives range 3
            // and the label "30-40". Exactly 10 gives "10-20".
            val range = length / 10
            val left = 10 * range
            val right = left + 10
            return "$left-$right"
        }

        /**
         * Produces labels like "adc_no_speaker_id" for an empty AUTO session or
         * "manual_speaker_id" for a non-empty MANUAL one. The same string is the base for every
         * latency postfix.
         */
        fun formatSessionMetricPostfix(sessionMode: SessionMode, isSessionEmpty: Boolean): String {
            val modePostfix = when (sessionMode) {
                SessionMode.MANUAL -> "manual"
                SessionMode.AUTO -> "adc"
                SessionMode.LIVE -> "live"
                else -> "unknown"
            }

            // An empty session is one with no speaker id data, so "no_" is inserted before
            // "speaker_id".
            val emptyPostfix = if (isSessionEmpty) "no_" else ""
            return "${modePostfix}_${emptyPostfix}speaker_id"
        }
    }

    /**
     * Reports metrics about session creation
     *
     * It looks up information about the session and the capture that created the session
     * to record various metrics. Capture can be null to allow for sessions that were not
     * created due to a capture application.
     *
     * @param sessionId Id of the session to record creation of and record metrics about
     * @param capture Capture that created the session, used for latency information. May be null
     */
    override fun reportSessionCreation(sessionId: String, capture: AccessoryCapture?) {
        val session = sessionDataManager.getSession(sessionId)

        // A missing session records only the error. No creation, duration, latency or ADC metrics
        // are emitted for it.
        if (session == null) {
            // Data issue, session didn't exist that was reported to exist
            Logger.e("SessionMetrics", "Reported correlation metrics for session that doesn't exist in the " +
                    "database: capture: ${capture?.id} | session: $sessionId")
            Metrics.recordError(metricMethod, MetricErrorName.NON_EXISTENT_SESSION)
        } else {
            val sessionMode = session.session!!.mode

            Logger.i("SessionMetrics", "Recording session creation metric for session [ sessionId: $sessionId, " +
                    "startTimestamp: ${session.session!!.startTimestamp}, " +
                    "segmentCount: ${session.session!!.segmentCount}, descriptors: ${session.session!!.descriptors} ]")

            Metrics.recordCounterWithPostfix(
                metricMethod, MetricCounterName.SESSION_CREATE, formatSessionMetricPostfix(sessionMode,
                    session.isEmptySession()))

            // Duration is recorded for every existing session, whether or not a capture is
            // present.
            reportSessionDuration(session)

            // Latency and ADC metrics need the capture that created the session
            if (capture != null) {
                Logger.i(
                    "SessionMetrics",
                    "Recording latency metrics for capture [ capture: ${capture.id}, " +
                            "appNotificationTime: ${capture.appNotificationTime}, " +
                            "scheduledTime: ${capture.scheduledTime}, " +
                            "captureEndTime: ${capture.captureEndTime} ]"
                )

                reportRetroLatencyMetrics(capture, session)

                // ADC metrics need both a capture and AUTO mode. AUTO sessions created without a
                // capture are not reported here.
                if (sessionMode == SessionMode.AUTO) {
                    reportAutoDutyCycleMetrics(session)
                }
            }
        }
    }

    /**
     * Anything other than the ADC and manual retrospective workflows is counted under the unknown
     * counter, so new workflow types are still counted.
     */
    override fun reportSessionAggregation(workflowType: WorkflowType, segmentCount: Int) {
        when (workflowType) {
            WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE ->
                Metrics.recordCounter(
                    metricMethod,
                    MetricCounterName.ADC_AGGREGATE_SEGMENT_COUNT,
                    segmentCount.toDouble())
            WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE ->
                Metrics.recordCounter(
                    metricMethod,
                    MetricCounterName.MANUAL_AGGREGATE_SEGMENT_COUNT,
                    segmentCount.toDouble()
                )
            else ->
                Metrics.recordCounter(
                    metricMethod,
                    MetricCounterName.UNKNOWN_AGGREGATE_SEGMENT_COUNT,
                    segmentCount.toDouble()
                )
        }
    }

    /**
     * Records a success metrics associated with a Capture/Session pair and the success of the Segment processing.
     *
     * There are two counters that this method will set:
     *      The first metric is always recorded as a success for the capture.
     *
     *      The second metric only succeeds if ALL segments belonging to the capture have been processed.
     *      Otherwise it fails.
     *
     * For each SegmentId that has not been processed successfully, a separate count metric will be called so it is
     * possible to correlate to logs and verify the specific segment was not processed
     */
    override fun reportProcessingSuccessRate(sessionId: String, capture: AccessoryCapture,
                                             captureSegments: Array<AccessoryAudioSegment>) {

        var additionalText = "captureId=${capture.id}, captureReason=${capture.reason!!.name}"
        additionalText += ", sessionId=$sessionId"

        // The key is the capture id, so reporting the same capture again does not add a second
        // success count.
        atMostOnceMetrics.count(
            metricMethod,
            MetricCounterName.CAPTURE_PROCESSED_SUCCESS_V1,
            "${capture.id}",
            1f,
            additionalText
        )

        // All segments were successfully processed
        val segmentsNotProcessed = captureSegments.filter {
            it.workflowStatus != AccessoryAudioSegmentWorkflowStatus.Processed }

        val allSegmentsProcessed = segmentsNotProcessed.isEmpty()
        // This is recorded as a rate: 1 only when every segment is Processed, otherwise 0. An
        // empty segment array counts as fully processed.
        val errorAdjustedProcessedTags = if (allSegmentsProcessed) 1f else 0f

        atMostOnceMetrics.count(
            metricMethod,
            MetricCounterName.CAPTURE_PROCESSED_SUCCESS_V2,
            "${capture.id}",
            errorAdjustedProcessedTags,
            additionalText,
        )

        for (segment in segmentsNotProcessed) {
            // Each unprocessed segment is counted once per segment id, always under ACCESSORY_SYNC
            // rather than this instance's metric method. The extra text carries the ids so the
            // count can be matched to logs.
            atMostOnceMetrics.count(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.SEGMENT_PROCESSED_SUCCESS,
                segment.segmentId!!,
                0f,
                "captureId=${capture.id}, captureReason=${capture.reason!!.name}, sessionId=$sessionId, " +
                        "segmentId=${segment.segmentId}"
            )
        }
    }

    /**
     * Records session duration into metrics identified by session mode (manual/adc/live)
     */
    private fun reportSessionDuration(sessionRecord: SessionWithId) {
        // New session modes fall into the unknown timer rather than being dropped.
        val metricTimer = when (sessionRecord.session!!.mode) {
            SessionMode.MANUAL -> MetricTimerName.MANUAL_MODE_SESSION_DURATION_MS
            SessionMode.AUTO -> MetricTimerName.ADC_SESSION_DURATION_MS
            SessionMode.LIVE -> MetricTimerName.LIVE_MODE_SESSION_DURATION_MS
            else -> MetricTimerName.UNKNOWN_SESSION_DURATION_MS
        }

        val metricEvent = Metrics.createEvent(metricMethod)
        // The timer uses the session's stored duration, not a value derived from segments.
        metricEvent.addTimer(metricTimer.metricName, sessionRecord.session!!.durationMillis)
        Metrics.recordEvent(metricEvent)
    }

    /**
     * Reports metrics related specifically to ADC sessions running along with the scheduler.
     */
    private fun reportAutoDutyCycleMetrics(sessionRecord: SessionWithId) {
        val emptySession = sessionRecord.isEmptySession()
        // This is a 1/0 value, so the counter averages into a rate across ADC sessions.
        val speakerCaptured = if (emptySession) 0.0 else 1.0;

        // Rate of ADC sessions in which a speaker was captured
        Metrics.recordCounter(
        metricMethod,
        MetricCounterName.ADC_SPEAKER_CAPTURED_RATE,
        speakerCaptured)

        val adcSpeakerCaptureTimeEvent = Metrics.createEvent(metricMethod)
        adcSpeakerCaptureTimeEvent.addTimer(
            MetricTimerName.ADC_SPEAKER_CAPTURED_TIME.metricName,
            sessionRecord.session!!.speechAmount.toDouble()
        )
        Metrics.recordEvent(adcSpeakerCaptureTimeEvent)

        // The speaker-captured rate and time above are recorded even when the schedule is null.
        // Only the schedule-based metrics are replaced by the null-schedule error.
        schedule?.let {

            // The schedule value is in seconds. For example, 30 s gives 30,000 ms.
            val defaultSampleDurationMillis = it.recordingSampleDurationInSeconds * 1000

            // Mark recordings that ran longer than the default sample duration
            val adcRecordingExtended = if (sessionRecord.durationMillis() > defaultSampleDurationMillis) {
                1.0
            } else
                0.0

            Metrics.recordCounter(
                metricMethod,
                MetricCounterName.ADC_RECORDING_EXTENDED,
                adcRecordingExtended
            )

            // Measure how often an extended recording reached the maximum extended duration
            if (adcRecordingExtended == 1.0) {
                // Using the same example, 30 s of sample time plus 60 s of maximum extension gives
                // 90,000 ms. Reaching it exactly counts as hitting the maximum.
                val extendAndMaxDurationMillis = (it.recordingSampleDurationInSeconds + it.maximumExtensionSeconds) * 1000
                // Does the duration of the recording hit or exceed the max duration
                val adcExtendedAndMaxDuration = if (sessionRecord.durationMillis() >= extendAndMaxDurationMillis) {
                    1.0
                } else {
                    0.0
                }

                Metrics.recordCounter(
                    metricMethod,
                    MetricCounterName.ADC_EXTENDED_AND_MAX_DURATION_USED,
                    adcExtendedAndMaxDuration
                )
            }

            // Speaker metrics only apply to sessions that contain speaker id data
            if (!sessionRecord.isEmptySession()) {
                recordADCSpeakerMetrics(
                    sessionRecord,
                    defaultSampleDurationMillis,
                    adcRecordingExtended
                )
            }
        } ?: run {
            Logger.e(
                "SessionMetrics",
                "Schedule was unable to be retrieved.  Unable to properly calculate intelligent ADC metrics."
            )
            Metrics.recordError(metricMethod, MetricErrorName.ADC_METRICS_NULL_SCHEDULE)
        }
    }

    /**
     * Isolate functionality that is specifically interested in the results of a speaker id capture
     *
     * @param sessionRecord is the session being recorded
     * @param defaultSampleDurationMillis is the default sample duration of a recording in milliseconds
     * @param autoDutyCycleExtended 1.0 if the recording ran longer than the default sample duration, otherwise 0.0
     */
    private fun recordADCSpeakerMetrics(sessionRecord: SessionWithId, defaultSampleDurationMillis: Int, autoDutyCycleExtended: Double) {
        // Each element pairs a key with a segment. Only the segment part is used below.
        val segments = segmentPersistor.getSegmentsBySessionId(sessionRecord.sessionId!!)

        // End of the default sample window, measured from the session start
        val endTimeStamp = sessionRecord.session!!.startTimestamp + defaultSampleDurationMillis

        /**
         * Segment ended within the default sample window
         */
        val anyWithinEndTimeStamp: (Pair<String, Segment>) -> Boolean = {
            val (_, segment) = it
            segment.startTimestamp + segment.durationMillis <= endTimeStamp
        }
        // The value is 1 if at least one segment finished by the window end. A segment ending
        // exactly at the end counts as inside.
        val confusingSampleOfSpeakerIdExpected = if (segments.any(anyWithinEndTimeStamp)) {
            1.0
        } else {
            0.0
        }
        Metrics.recordCounter(
            metricMethod,
            MetricCounterName.ADC_DEFAULT_LENGTH_SPEAKER_ID_MATCH,
            confusingSampleOfSpeakerIdExpected
        )

        // Total speaker audio within the default sample window
        val defaultDurationSegments = segments.filter(anyWithinEndTimeStamp)
        // Only segments that ended inside the window contribute. A segment that starts inside but
        // ends after it is excluded entirely, not partially counted.
        val defaultDurationAudioSum =
            defaultDurationSegments.map { it.second.durationMillis }.sum()

        Metrics.recordTimer(
            metricMethod,
            MetricTimerName.ADC_DEFAULT_SPEAKER_CAPTURED_LENGTH_MS,
            defaultDurationAudioSum.toDouble()
        )

        /**
         * Segment ended after the default sample window
         */
        val anyBeyondEndTimeStamp: (Pair<String, Segment>) -> Boolean = {
            val (_, segment) = it
            segment.startTimestamp + segment.durationMillis > endTimeStamp
        }

        // A segment straddling the window end counts as beyond it, even though it started inside.
        val confusingSampleOfSpeakerIdOnlyKnownForExtended = if (segments.any(anyBeyondEndTimeStamp)) {
            1.0
        } else {
            0.0
        }

        // Measure what % of sessions with the typical default duration result in speaker id events
        val onlyDefaultLengthSpeakerIdMatch =
            if (confusingSampleOfSpeakerIdExpected == 1.0 && confusingSampleOfSpeakerIdOnlyKnownForExtended == 0.0) 1.0 else 0.0

        Metrics.recordCounter(
            metricMethod,
            MetricCounterName.ADC_ONLY_DEFAULT_LENGTH_SPEAKER_ID_MATCH,
            onlyDefaultLengthSpeakerIdMatch
        )

        /**
         * Segment started after the default sample window
         */
        val anyAfterEndTimeStamp: (Pair<String, Segment>) -> Boolean = {
            it.second.startTimestamp > endTimeStamp
        }

        // This differs from "beyond": the segment must start strictly after the window end, so
        // straddling segments are excluded.
        val onlyExtendedSpeakerIdMatchRate = if (segments.any(anyAfterEndTimeStamp)) 1.0 else 0.0

        Metrics.recordCounter(
            metricMethod,
            MetricCounterName.ADC_ONLY_EXT_SPEAKER_ID_MATCH,
            onlyExtendedSpeakerIdMatchRate
        )

        // Only reported for recordings extended past the default sample duration
        if (autoDutyCycleExtended == 1.0) {
            Metrics.recordCounter(
                metricMethod,
                MetricCounterName.ADC_EXTENDED_RECORDING_SPEAKER_ID_MATCH,
                confusingSampleOfSpeakerIdOnlyKnownForExtended
            )

            // For extended recordings only, whole durations of segments ending past the window are
            // summed. That includes any portion that fell inside the default window.
            val extendedDurationSegments = segments.filter(anyBeyondEndTimeStamp)
            val extendedDurationAudioSum = extendedDurationSegments.map { it.second.durationMillis }.sum()

            Metrics.recordTimer(
                metricMethod,
                MetricTimerName.ADC_EXTENDED_SPEAKER_CAPTURED_LENGTH_MS,
                extendedDurationAudioSum.toDouble()
            )

            // Sums only segments that started after the window, so this total is never larger than
            // the extended sum above.
            val extOnlyDurationSegments = segments.filter(anyAfterEndTimeStamp)
            val extOnlyDurationAudioSum = extOnlyDurationSegments.map { it.second.durationMillis }.sum()

            Metrics.recordTimer(
                metricMethod,
                MetricTimerName.ADC_ONLY_EXT_SPEAKER_CAPTURED_LENGTH_MS,
                extOnlyDurationAudioSum.toDouble()
            )
        }
    }

    /**
     * Records latency metrics between key events by comparing timestamps.
     * Metrics are measured against unix epoch timestamps.
     *
     * Each metric is recorded 5x:
     * 1. overall record
     * 2. bucketed by the session mode and speaker id detection status
     * 3. 2 further divided by the length of the session
     * 4. 2 further divided by single or multi transfer
     * 5. 4 further divided by the length of the session
     *
     * @param capture Capture used to generate timestamp events
     * @param sessionRecord Session created by the capture
     */
    private fun reportRetroLatencyMetrics(capture: AccessoryCapture, sessionRecord: SessionWithId) {
        // This is the current wall-clock time, not a duration. Every latency below is measured
        // from this same instant, so they stay consistent with each other.
        val duration = System.currentTimeMillis()
        val sessionMode = sessionRecord.session!!.mode

        // The app was notified before the capture ended
        val justCaptured = capture.appNotificationTime < capture.captureEndTime

        // A notification time later than the current time gives a negative latency. Only
        // CAPTURE_END_TO_SESSION_DONE is range-checked.
        val timeFromNotifiedToEnd = (duration - capture.appNotificationTime)
        recordLatencyMetricForSession(
            sessionRecord,
            MetricTimerName.SESSION_NOTIFIED_TO_SESSION_DONE,
            timeFromNotifiedToEnd.toDouble(),
            justCaptured
        )

        // Latency from scheduling to session completion
        val timeFromScheduledToEnd = (duration - capture.scheduledTime)
        recordLatencyMetricForSession(
            sessionRecord,
            MetricTimerName.SESSION_SCHEDULED_TO_SESSION_DONE,
            timeFromScheduledToEnd.toDouble(),
            justCaptured
        )

        // Time between the app notification and scheduling
        val transferToSessionLatency = capture.scheduledTime - capture.appNotificationTime
        recordLatencyMetricForSession(
            sessionRecord,
            MetricTimerName.SESSION_TRANSFER_TIME,
            transferToSessionLatency.toDouble(),
            justCaptured
        )

        // Latency from the end of the capture to session completion
        val timeFromStartToEnd = (duration - capture.captureEndTime)

        // Sanity check that the device timestamp is not in the future and not more than a year in the past
        val dateArbitrarilyBreaksIn1YearInMillis =  (60 * 60 * 24 * 365 * 1000L)
        // The window is one year: 60*60*24*365 fits in an Int, and the final 1000L widens the
        // product to Long (31,536,000,000 ms), which would overflow an Int. End times that are now
        // or later, or a year or more old, skip the latency metric and record a clock-sync error
        // instead.
        if (capture.captureEndTime < duration &&
            capture.captureEndTime + dateArbitrarilyBreaksIn1YearInMillis > duration) {
            Logger.d("SessionMetrics", "Reporting CAPTURE_END_TO_SESSION_DONE metric: sessionId=${sessionRecord.sessionId}, " +
                    "sessionMode=$sessionMode, speakerIdDetected=${!sessionRecord.isEmptySession()}, " +
                    "duration=${timeFromStartToEnd.toDouble()}"
            )

            recordLatencyMetricForSession(
                sessionRecord,
                MetricTimerName.CAPTURE_END_TO_SESSION_DONE,
                timeFromStartToEnd.toDouble(),
                justCaptured
            )
        } else {
            // Capture end time is implausible, e.g. because of device clock drift
            when (sessionMode) {
                SessionMode.AUTO -> Metrics.recordError(
                    metricMethod,
                    MetricErrorName.DEVICE_TIME_SYNC_ADC
                )
                SessionMode.MANUAL -> Metrics.recordError(
                    metricMethod,
                    MetricErrorName.DEVICE_TIME_SYNC_MANUAL
                )
                else -> Metrics.recordError(
                    metricMethod,
                    MetricErrorName.DEVICE_TIME_SYNC_UNKNOWN
                )
            }
        }
    }

    /**
     * Used to measure some duration of a session or a specific snippet of latency that happened within the measuring
     * of a whole event.
     *
     * @param sessionRecord The session that this metric is recorded for
     * @param metricTimerName The name of the metric that will be logged
     * @param duration Magnitude of the duration being reported
     * @param isMultiTransfer tags the metric as multi transfer instead of single transfer
     */
    private fun recordLatencyMetricForSession(sessionRecord: SessionWithId, metricTimerName: MetricTimerName, duration: Double, isMultiTransfer: Boolean) {
        Metrics.recordTimer(
            metricMethod,
            metricTimerName,
            duration
        )

        // Build out postfixes with the session info
        val sessionMode = sessionRecord.session!!.mode

        val sessionTypeString = formatSessionMetricPostfix(sessionMode, sessionRecord.isEmptySession())
        // Besides the plain timer, each latency is recorded under four postfixes: session type,
        // type plus length bucket, type plus transfer tag, and type plus transfer tag plus length
        // bucket. Changing a postfix format renames existing metric series.
        Metrics.recordTimerWithPostfix(
            metricMethod,
            metricTimerName,
            sessionTypeString,
            duration
        )

        // Session length in minutes, grouped into buckets
        val durationInMinutes = ((sessionRecord.durationMillis() / (60 * 1000)))

        val lengthOfRecording = getLengthBucketString(durationInMinutes)

        // Record it again with the bucket tagged
        Metrics.recordTimerWithPostfix(
            metricMethod,
            metricTimerName,
            "${sessionTypeString}_${lengthOfRecording}",
            duration
        )

        // Tag latency metrics with single or multi transfer
        val completedString = if (isMultiTransfer) "multi_transfer" else "single_transfer"
        Metrics.recordTimerWithPostfix(
            metricMethod,
            metricTimerName,
            "${sessionTypeString}_$completedString",
            duration
        )

        // Record it again with the bucket tagged
        Metrics.recordTimerWithPostfix(
            metricMethod,
            metricTimerName,
            "${sessionTypeString}_${completedString}_${lengthOfRecording}",
            duration
        )
    }
}
