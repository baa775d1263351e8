package com.amazon.wellness.connectivity.fitnessData

/**
 * Metric name helpers for the ingestion service client.
 */
object IngestionServiceClientMetrics {
    object MetricName {
        /**
         * Prefixes the key name for the valid events counter.
         */
        internal fun composeValidMetricName(keyName: String): String = "Valid.$keyName"
    }
}
