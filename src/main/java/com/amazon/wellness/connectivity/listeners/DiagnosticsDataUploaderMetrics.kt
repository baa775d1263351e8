/*
 * Collects the metric method names and metric names for diagnostics uploads; the values equal the
 * string literals the uploader passes to its metrics calls.
 */
package com.amazon.wellness.connectivity.listeners

internal object DiagnosticsDataUploaderMetrics {
  const val SERVICE_NAME = "DiagnosticsDataUploader"

  object MethodName {
    private const val PREFIX = SERVICE_NAME
    const val UPLOAD_BATCH_DATA = "$PREFIX.uploadBatchData"
    const val UPLOAD_CRASH_DATA = "$PREFIX.uploadCrashData"
    const val UPLOAD_LOG_DATA = "$PREFIX.uploadLogData"
  }

  object MetricName {
    const val BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis"
    const val DATA_UPLOAD_LATENCY = "DataUploadLatencyMillis"
    /**
     * Suffixed forms of BATCH_UPLOAD_LATENCY that separate batches with and without failures.
     */
    const val SUCCESSFUL_BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis.Success"
    const val FAILURE_BATCH_UPLOAD_LATENCY = "BatchUploadLatencyMillis.Failure"
    const val SUCCESS = "Success"
  }
}
