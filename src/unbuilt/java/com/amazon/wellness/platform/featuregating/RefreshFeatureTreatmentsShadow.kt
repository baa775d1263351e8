/*
 * Retrieves treatments for the requested names, discarding the result and recording a metric event
 * with its outcome and duration. Nested finally blocks make the success counters, then the timer,
 * then the recording run even when retrieval throws.
 */
package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.platform.logging.AxleLog
import java.util.Date

internal suspend fun AxleFeatureGatingClient.refreshFeatureTreatmentsShadow(request: RefreshFeatureTreatmentsRequest) {
    try {
        with(metrics) {
            val metricEvent = metrics.createMetricEvent(serviceName, "refreshFeatureTreatmentsShadowMode")
            val startTime = Date().time
            var errorName: String? = null

            try {
                try {
                    try {
                        treatmentRetriever.retrieveTreatments(request.featureNames)
                    } catch (e: Throwable) {
                        // Recording the class name before rethrowing lets the finally block tell
                        // failure from success; an IllegalStateException yields
                        // Error.IllegalStateException and SuccessRate.Error.IllegalStateException
                        // counters.
                        errorName = "Error." + e::class.java.simpleName
                        throw e
                    } finally {
                        if (errorName == null) {
                            metricEvent.addCounter("SuccessRate", 1.0)
                        } else {
                            metricEvent.addCounter("SuccessRate", 0.0)
                            metricEvent.addCounter(errorName, 1.0)
                            metricEvent.addCounter("SuccessRate.$errorName", 1.0)
                        }
                    }
                } finally {
                    metricEvent.addTimer("Time", Date().time - startTime)
                }
            } finally {
                metrics.recordMetric(metricEvent)
            }
        }
    } catch (e: Exception) {
        // Only Exception subclasses end here and are logged; an Error rethrown above still
        // propagates.
        AxleLog.info("FeatureGatingClient", "refreshFeatureTreatments in shadow mode failed\n${e.stackTrace}")
    }
}
