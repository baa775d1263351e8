package com.amazon.wellness.datapipeline

import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import com.amazon.wellness.platform.metrics.ServiceMetrics

/**
 * This DatabaseErrorHandler records a metric when database corruption is detected instead of
 * running the default recovery algorithm employed by the SDK.
 */
internal class ErrorHandler(val name: String, private val metrics: ServiceMetrics) : DatabaseErrorHandler {

    /**
     * Never calls the default handler, so the corrupt database file is not deleted.
     */
    override fun onCorruption(db: SQLiteDatabase) {
        val eventName = "$name.SQLite"
        val serviceMetrics = metrics.metrics
        val event = serviceMetrics.createMetricEvent(metrics.serviceName, eventName)
        try {
            // The finally block records the event even if adding the counter throws.
            event.addCounter("CorruptionDetected", 1.0)
        } finally {
            serviceMetrics.recordMetric(event, null)
        }
    }
}
