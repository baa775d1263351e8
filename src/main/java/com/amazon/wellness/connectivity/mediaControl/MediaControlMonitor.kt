/*
 * Tracks media events for each operation and records timing metrics for them. Each call drops an
 * event that equals the latest one for the same operation. Otherwise it creates one metric event,
 * lets every configured MediaTrackedTimer record into it using the timestamp and the state from
 * before this event, records the metric, and only then stores the event in mediaState. All state
 * changes happen inside the synchronized method.
 */
package com.amazon.wellness.connectivity.mediaControl

import android.os.SystemClock

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.ServiceMetrics

/**
 * Each default timer starts on ISSUE_MEDIA_CONTROL, ends on UPDATE_PLAYBACK_STATE and is voided by
 * ERROR. There is one timer per operation, and all four share the "IssueMediaControl.Latency"
 * name.
 */
class MediaControlMonitor(
    val metrics: ServiceMetrics,
    private val configs: List<MediaTrackedTimer> =
        listOf(
            MediaTrackedTimer(
                metricName = "${MetricConstant.ISSUE_MEDIA_CONTROL}.${MetricConstant.LATENCY}",
                start = MediaOperation.PLAY to MediaEvent.ISSUE_MEDIA_CONTROL,
                end = MediaOperation.PLAY to MediaEvent.UPDATE_PLAYBACK_STATE,
                invalidatingEvents = listOf(MediaOperation.PLAY to MediaEvent.ERROR)),
            MediaTrackedTimer(
                metricName = "${MetricConstant.ISSUE_MEDIA_CONTROL}.${MetricConstant.LATENCY}",
                start = MediaOperation.PAUSE to MediaEvent.ISSUE_MEDIA_CONTROL,
                end = MediaOperation.PAUSE to MediaEvent.UPDATE_PLAYBACK_STATE,
                invalidatingEvents = listOf(MediaOperation.PAUSE to MediaEvent.ERROR)),
            MediaTrackedTimer(
                metricName = "${MetricConstant.ISSUE_MEDIA_CONTROL}.${MetricConstant.LATENCY}",
                start = MediaOperation.NEXT to MediaEvent.ISSUE_MEDIA_CONTROL,
                end = MediaOperation.NEXT to MediaEvent.UPDATE_PLAYBACK_STATE,
                invalidatingEvents = listOf(MediaOperation.NEXT to MediaEvent.ERROR)),
            MediaTrackedTimer(
                metricName = "${MetricConstant.ISSUE_MEDIA_CONTROL}.${MetricConstant.LATENCY}",
                start = MediaOperation.PREVIOUS to MediaEvent.ISSUE_MEDIA_CONTROL,
                end = MediaOperation.PREVIOUS to MediaEvent.UPDATE_PLAYBACK_STATE,
                invalidatingEvents = listOf(MediaOperation.PREVIOUS to MediaEvent.ERROR))),
    baseLogger: Logger
) {
    private val logger: PlainLogger = ScopedLogger(baseLogger, "MediaControlMonitor", "")
    // Keeps the latest event and its timestamp for each operation. It is used both for dropping
    // repeats and by the timers.
    private val mediaState = MutableMediaState()

    /**
     * onMediaEvent processes media events published from within the media repository and
     * records the configured timer metrics for them. Synchronized so that events may be posted
     * from multiple threads.
     */
    @Synchronized
    fun onMediaEvent(
        mediaOperation: MediaOperation,
        mediaEvent: MediaEvent,
        eventTimestampNs: Long = SystemClock.elapsedRealtimeNanos()
    ) {
        // Ignore repeat (sometimes duplicate) calls
        if (mediaState.latestEventFor(mediaOperation)?.value == mediaEvent) {
            // Because the check is per operation, PLAY then PAUSE both pass, but two PLAY
            // ISSUE_MEDIA_CONTROL calls in a row keep only the first.
            logger.info("Ignoring repeat media control event ${mediaOperation.rawValue}." +
                "${mediaEvent.rawValue}.")
            return
        }

        logger.info("Received media event ${mediaOperation.rawValue}.${mediaEvent.rawValue}.")

        // For example, NEXT with ERROR gives "Next.Error".
        val methodName = mediaOperation.makeMethodName(mediaEvent)
        metrics.let { serviceMetrics ->
            val mp = serviceMetrics.metrics
            val me = mp.createMetricEvent(serviceMetrics.serviceName, methodName)
            // The finally block records the metric event even if a timer throws. That exception
            // still propagates, which also skips the mediaState update below.
            try {
                configs.forEach { it.record(me, mediaOperation, mediaEvent, eventTimestampNs, mediaState) }
            } finally {
                mp.recordMetric(me, null)
            }
        }

        // The update runs after the timers have recorded, so they see the previous event for this
        // operation rather than the current one.
        mediaState.update(mediaOperation, mediaEvent, eventTimestampNs)
    }

    // ISSUE_MEDIA_CONTROL and LATENCY together form the default timer metric name.
    object MetricConstant {
        const val ISSUE_MEDIA_CONTROL = "IssueMediaControl"
        const val LATENCY = "Latency"
        const val NEXT = "Next"
        const val PAUSE = "Pause"
        const val PLAY = "Play"
        const val PREVIOUS = "Previous"
    }
}

/**
 * These names let the code read a (MediaOperation, MediaEvent) pair by role instead of by first
 * and second.
 */
internal val Pair<MediaOperation, MediaEvent>.operation: MediaOperation
    get() = first
internal val Pair<MediaOperation, MediaEvent>.event: MediaEvent
    get() = second
