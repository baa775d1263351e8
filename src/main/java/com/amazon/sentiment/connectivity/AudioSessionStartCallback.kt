/*
 * Starts reading audio once a bulk data session opens. onSessionStart switches the segment timers.
 * Inside a GlobalScope coroutine it may report DOWNLOAD_AUDIO as IN_PROGRESS. It then passes the
 * session, starting chunk, chunk count, chunksQueue and the caller's callbacks to
 * startReadingSegmentData. However that coroutine ends, the transfer timer stops and
 * session.complete() is launched on the UI dispatcher. A session that fails to start reports
 * AWAITING_RETRY instead, records its error code, and calls onError without any reading.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession.SessionStartCallback
import com.amazon.sentiment.connectivity.VbmConnectivityManager.ChunkInfo
import com.amazon.sentiment.connectivity.VbmConnectivityManager.startReadingSegmentData
import com.amazon.sentiment.connectivity.VbmConnectivityManager.syncEventOrchestrator
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.metrics.TraceIdCalculator
import com.amazon.sentiment.metrics.VbmSyncStage
import com.amazon.sentiment.retrospective.AccessoryMetrics.SegmentEntry
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.android.UI
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.sync.StageState
import java.util.concurrent.ConcurrentLinkedQueue

private const val TAG = "VbmConnectivityManager"

/**
 * Called when the transfer session is started
 */
internal class AudioSessionStartCallback(
    private val metricEntry: SegmentEntry?,
    private val reportSyncEvent: Boolean,
    private val identifier: String,
    private val transferStartTime: Long,
    private val startingChunk: Int,
    private val chunksQueue: ConcurrentLinkedQueue<ChunkInfo>,
    private val onChunkReceived: suspend (
        buffer: ByteArray,
        index: Int,
        numberOfChunksInSegment: Int
    ) -> Boolean,
    private val onError: (Throwable) -> Unit,
    private val onComplete: () -> Unit,
    private val metricMethod: MetricMethod,
    private val accessoryId: String,
) : SessionStartCallback {
    /**
     * numberOfChunksInSegment comes from the session and is passed through unchanged.
     * startingChunk comes from the constructor, so reading can begin partway into the segment.
     */
    override fun onSessionStart(
        session: BulkDataSession,
        numberOfChunksInSegment: Int,
    ) {
        Logger.i(TAG, "Starting session with id ${session.getSessionIdentifier()}")
        // Ends the request-to-first-data interval and starts the transfer interval. Both calls are
        // skipped when metricEntry is null.
        metricEntry?.stopTimer(MetricTimerName.DATA_REQUEST_TO_FIRST_DATA_RECEIVED)
        metricEntry?.startTimer(MetricTimerName.DATA_TRANSFER)

        GlobalScope
            .launch {
                // The IN_PROGRESS report is made before reading starts in this same coroutine.
                if (reportSyncEvent) {
                    syncEventOrchestrator.reportEvent(
                        TraceIdCalculator.getTraceIdFor(identifier),
                        VbmSyncStage.DOWNLOAD_AUDIO,
                        StageState.IN_PROGRESS,
                        System.currentTimeMillis(),
                        transferStartTime,
                    )
                }

                // Called inside the coroutine, so onSessionStart returns at once while reading
                // continues in the background.
                startReadingSegmentData(
                    bulkDataSession = session,
                    startingChunkIndex = startingChunk,
                    numberOfChunksInSegment = numberOfChunksInSegment,
                    chunksQueue = chunksQueue,
                    onChunkReceived = onChunkReceived,
                    onError = onError,
                    onComplete = onComplete,
                    metricEntry = metricEntry,
                    metricMethod = metricMethod,
                )

                // Recorded only if startReadingSegmentData returns normally. If it throws, this
                // sample is skipped, but the completion handler below still runs.
                Metrics.recordErrorRate(
                    metricMethod,
                    MetricErrorName.TRANSFER_SESSION_START,
                    0.0,
                )
            }.invokeOnCompletion {
                // invokeOnCompletion fires on normal end, failure or cancellation. It can run on
                // whichever thread finished the job, so the timer stop and session.complete()
                // happen once per launched read.
                metricEntry?.stopTimer(MetricTimerName.DATA_TRANSFER)
                // Ensure `session.complete()` runs on the Main (UI) thread
                GlobalScope.launch(UI) {
                    session.complete()
                }
            }
    }

    /**
     * No reading was started, so there is no session to complete. The stage is reported as
     * AWAITING_RETRY rather than COMPLETE_WITH_ERROR.
     */
    override fun onSessionStartError(e: BulkDataException) {
        Logger.e(
            TAG,
            "Starting a new audio transfer session for accessory: $accessoryId threw an exception",
            e,
        )

        if (reportSyncEvent) {
            GlobalScope.launch {
                syncEventOrchestrator.reportEvent(
                    TraceIdCalculator.getTraceIdFor(identifier),
                    VbmSyncStage.DOWNLOAD_AUDIO,
                    StageState.AWAITING_RETRY,
                    System.currentTimeMillis(),
                    transferStartTime,
                )
            }
        }

        Metrics.recordErrorRate(metricMethod, MetricErrorName.TRANSFER_SESSION_START, 1.0)
        Metrics.recordError(
            metricMethod,
            MetricErrorName.TRANSFER_SESSION_START,
            e.getErrorCode().name,
        )
        // onError runs after the error metrics, so they are kept even if the caller's callback
        // throws.
        onError(e)
    }

}
