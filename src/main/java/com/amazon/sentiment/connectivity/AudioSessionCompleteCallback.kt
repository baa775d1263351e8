/*
 * Handles the end of a bulk data transfer session. On success or failure it can report the
 * DOWNLOAD_AUDIO stage to the shared syncEventOrchestrator as COMPLETE or COMPLETE_WITH_ERROR. It
 * then calls onComplete or onError and records error-rate metrics. The report runs in a
 * GlobalScope coroutine that nothing waits on, so the caller's callback can run before the event
 * is sent. The event carries a trace id derived from identifier, the time the coroutine runs, and
 * transferStartTime.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession.SessionCompleteCallback
import com.amazon.sentiment.connectivity.VbmConnectivityManager.syncEventOrchestrator
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.metrics.TraceIdCalculator
import com.amazon.sentiment.metrics.VbmSyncStage
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.sync.StageState

private const val TAG = "VbmConnectivityManager"

/**
 * Called when the entire session transfer is completed
 */
internal class AudioSessionCompleteCallback(
    private val reportSyncEvent: Boolean,
    private val onComplete: () -> Unit,
    private val metricMethod: MetricMethod,
    private val accessoryId: String,
    private val onError: (Throwable) -> Unit,
    private val identifier: String,
    private val transferStartTime: Long,
) : SessionCompleteCallback {
    override fun onSessionComplete() {
        Logger.i(TAG, "Entire segment received")

        // When reportSyncEvent is false, no stage event is sent and only the callback and metrics
        // run.
        if (reportSyncEvent) {
            reportSessionComplete(withError = false)
        }
        onComplete()

        Metrics.recordErrorRate(metricMethod, MetricErrorName.TRANSFER_SESSION_COMPLETE, 0.0)
        // A completed session also adds a 0.0 sample to the unregistered-accessory-id start error.
        // That rate therefore falls with every session that finishes, not only with ones that
        // failed to start.
        Metrics.recordErrorRate(
            metricMethod,
            MetricErrorName.TRANSFER_SESSION_START_UNREGISTERED_ACCESSORY_ID,
            0.0,
        )
    }

    override fun onSessionCompleteError(e: BulkDataException) {
        Logger.e(
            TAG,
            "Attempting to complete the session for accessory: $accessoryId threw an exception",
            e,
        )

        if (reportSyncEvent) {
            reportSessionComplete(withError = true)
        }

        // Unlike onSessionComplete, the caller's callback runs before the metrics here. An
        // exception thrown from onError would skip both metric calls below.
        onError(e)

        Metrics.recordErrorRate(metricMethod, MetricErrorName.TRANSFER_SESSION_COMPLETE, 1.0)
        Metrics.recordError(
            metricMethod,
            MetricErrorName.TRANSFER_SESSION_COMPLETE,
            e.getErrorCode().name,
        )
    }

    /**
     * Fire-and-forget: the launched Job is not kept. System.currentTimeMillis() is read when the
     * coroutine runs, not when the session ended.
     */
    private fun reportSessionComplete(withError: Boolean) {
        GlobalScope.launch {
            syncEventOrchestrator.reportEvent(
                TraceIdCalculator.getTraceIdFor(identifier),
                VbmSyncStage.DOWNLOAD_AUDIO,
                if (withError) StageState.COMPLETE_WITH_ERROR else StageState.COMPLETE,
                System.currentTimeMillis(),
                transferStartTime,
            )
        }
    }
}
