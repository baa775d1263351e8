/*
 * Measures how much disk space the app uses and reports it. Sizes are in megabytes of 1,000,000
 * bytes. recordMetrics calls getSizeMetrics, then sends each size as its own metrics event and as
 * an analytics event. getSizeMetrics does its measuring inside a "getSizeMetrics" metric event,
 * which records success or failure, the error type and the elapsed time. Failures in
 * getSizeMetrics are rethrown, and recordMetrics catches them as any Exception and counts them by
 * exception class name.
 */
package com.amazon.wellness.platform.storage

import android.content.Context
import android.net.Uri
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.storage.StorageMetricName.*
import java.io.File
import java.util.Date

class Storage(
    private val context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(context, metricServiceName),
    private val analytics: Analytics = AxleAnalytics(),
    private val domainSpecificPath: Map<StorageMetricName, File> = mapOf(
        Vbc to File(context.noBackupFilesDir, "asset"),
        Vbm to File(context.filesDir, Uri.Builder().appendPath("com.amazon.sentiment").build().toString()),
        Jack to File(context.noBackupFilesDir, "movement"),
    )
) {

    /**
     * Collect storage metrics for metrics client and analytics.
     */
    suspend fun recordMetrics() {
        try {
            val storageMetrics = getSizeMetrics()
            AxleLog.info(TAG, "Storage usage in megabytes: $storageMetrics")
            for (metric in storageMetrics) {
                // Each enum key becomes its own event name, with the size as the "SizeInMB"
                // counter.
                metrics.event(metric.key.toString()) { action ->
                    action.addCounter("SizeInMB", metric.value)
                }
                analytics.logEventSuspend(
                    metric.key.toString(),
                    emptyMap(),
                    mapOf("SizeInMB" to metric.value)
                )
            }
        } catch (e: Exception) {
            AxleLog.error(TAG, "Unexpected error when reporting storage metrics", e)
            // An exception is counted under its simple class name, for example
            // "UnknownException.SecurityException"; a Throwable that is not an Exception is not
            // caught here.
            metrics.event("recordMetrics") { action ->
                action.addCounter("UnknownException." + e.javaClass.simpleName, 1.0)
            }
        }
    }

    /**
     * Returns a snapshot of storage metrics.
     * The returned data may be stale by the time it gets back to the caller.
     * @return A map containing the storage metrics of app's memory footprint in megabytes.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun getSizeMetrics(): Map<StorageMetricName, Double> {
        return metrics.event("getSizeMetrics") { action ->
            val startTime = Date().time
            try {
                var error: String? = null
                try {
                    // Inside this block, metrics means this local map and not the ServiceMetrics
                    // field.
                    val metrics = mutableMapOf<StorageMetricName, Double>()
                    var appTotalFootprint: Double
                    File(context.applicationInfo.dataDir).also {
                        val dataDirSize = getDirectorySizeInMegabytes(it)
                        appTotalFootprint = dataDirSize
                        metrics[DataDir] = dataDirSize
                        // Values in domainSpecificPaths are sub-directories of context.applicationInfo.dataDir
                        // they are already counted in `dataDirSize`
                    }
                    for ((name, dir) in domainSpecificPath) {
                        metrics[name] = getDirectorySizeInMegabytes(dir)
                    }
                    metrics[InternalFilesDir] = getDirectorySizeInMegabytes(context.filesDir)
                    metrics[InternalCacheDir] = getDirectorySizeInMegabytes(context.cacheDir)
                    // Entries for unavailable storage can be null and are dropped; an empty list
                    // sums to 0.0.
                    context.externalCacheDirs.filterNotNull().map {
                        getDirectorySizeInMegabytes(it)
                    }.sum().also {
                        appTotalFootprint += it
                        metrics[ExternalCacheDirs] = it
                    }
                    context.getExternalFilesDirs(null).filterNotNull().map {
                        getDirectorySizeInMegabytes(it)
                    }.sum().also {
                        appTotalFootprint += it
                        metrics[ExternalFilesDirs] = it
                    }

                    // The total adds only dataDir and the two external sums, since the other
                    // entries lie inside dataDir; for example, 40.0 + 2.0 + 3.5 gives 45.5.
                    metrics[TotalAppStorage] = appTotalFootprint
                    metrics
                } catch (e: Throwable) {
                    // Any Throwable, Errors included, is recorded by class name and then rethrown,
                    // so the finally block still sees the failure.
                    error = "Error." + e.javaClass.simpleName
                    throw e
                } finally {
                    if (error == null) {
                        action.addCounter("SuccessRate", 1.0)
                    } else {
                        action.addCounter("SuccessRate", 0.0)
                        // A SecurityException, for example, adds "Error.SecurityException" and
                        // "SuccessRate.Error.SecurityException", each with the value 1.0.
                        action.addCounter(error, 1.0)
                        action.addCounter("SuccessRate.$error", 1.0)
                    }
                }
            } finally {
                // The elapsed milliseconds are recorded even when measuring throws.
                action.addTimer("Time", Date().time - startTime)
            }
        }
    }

    private fun getDirectorySizeInMegabytes(dir: File): Double {
        // Only regular files are counted, so a directory that does not exist contributes 0.0;
        // 2,500,000 bytes gives 2.5.
        return dir.walkTopDown().filter { it.isFile }
            .map { it.length() }.sum() / 1e6
    }
}
