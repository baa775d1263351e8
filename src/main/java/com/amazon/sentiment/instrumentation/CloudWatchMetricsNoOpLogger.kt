/*
 * Implements BaseCloudWatchMetricsLogger without sending anything: publishMetric only writes a
 * debug log and returns the Job of an empty coroutine, so callers that hold or join the Job work
 * as they do with the real logger.
 */
package com.amazon.sentiment.instrumentation

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import kotlinx.coroutines.Job

/**
 * No-op implementation of [BaseCloudWatchMetricsLogger] for use when Cloudwatch metric logging
 * is not available.
 */
class CloudWatchMetricsNoOpLogger : BaseCloudWatchMetricsLogger {
    override fun publishMetric(
        loggableMetric: AndroidEmfMetric,
        logStreamName: String
    ): Job {
        Logger.d(
            TAG,
            "publishMetric called on no-op CloudWatchMetricsLogger with logStreamName $logStreamName."
        )
        return GlobalScope.launch { }
    }

    companion object {
        private const val TAG = "PsylockeCloudWatchMetricsLogger"
    }
}
