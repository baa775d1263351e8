/*
 * Handles both outcomes of aborting a bulk-data audio session: an abort that completed and an
 * abort that itself threw. Each path logs, passes the exception to onError and adds a sample to
 * the TRANSFER_SESSION_ABORT error rate. The sample is 0.0 for a completed abort and 1.0 when the
 * abort threw, so the rate measures only failed aborts.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession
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

class AudioSegmentSessionAbortCallback(
    private val reportSyncEvent: Boolean,
    private val identifier: String,
    private val transferStartTime: Long,
    private val onError: (Throwable) -> Unit,
    private val metricMethod: MetricMethod,
    private val accessoryId: String
) : BulkDataSession.SessionAbortCallback {
    override fun onSessionAborted(reason: BulkDataException) {
        Logger.e(TAG, "Session being aborted", reason)
        if (reportSyncEvent) {
            // The sync-event report runs in its own coroutine, so onError and the metric below do
            // not wait for it. It marks DOWNLOAD_AUDIO as FAILED and passes the current time and
            // transferStartTime.
            GlobalScope.launch {
                VbmConnectivityManager.syncEventOrchestrator.reportEvent(
                    TraceIdCalculator.getTraceIdFor(identifier),
                    VbmSyncStage.DOWNLOAD_AUDIO,
                    StageState.FAILED,
                    System.currentTimeMillis(),
                    transferStartTime
                )
            }
        }
        onError(reason)
        Metrics.recordErrorRate(metricMethod, MetricErrorName.TRANSFER_SESSION_ABORT, 0.0)
    }
    override fun onSessionAbortedError(reason: BulkDataException) {
        Logger.e(TAG, "Attempting to abort the session for accessory: $accessoryId threw an exception", reason)
        onError(reason)
        Metrics.recordErrorRate(metricMethod, MetricErrorName.TRANSFER_SESSION_ABORT, 1.0)
        // Only the failed-abort path also records the exception's error code name as an error.
        Metrics.recordError(metricMethod, MetricErrorName.TRANSFER_SESSION_ABORT, reason.errorCode.name)
    }
}
