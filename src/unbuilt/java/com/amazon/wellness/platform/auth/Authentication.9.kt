package com.amazon.wellness.platform.auth

import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date

/**
 * Every public call wraps the matching repository call with the same metric pattern: SuccessRate
 * 1.0 or 0.0, a per-exception counter and a "Time" timer.
 */
class Authentication(


    private val personCentricRepository: PersonCentricRepository,
    private val metrics: ServiceMetrics

) : DsnProvider {


    /**
     * Gets the personId of the MAP for the currently logged in customer, or directed profile in response an Alexa request
     *
     * @return The MAP personId or null if no customer is signed in
     */
    suspend fun getCurrentPersonId(): String? {
        // The metric event is created before the call and recorded in the outer finally, so
        // exactly one event is emitted per call, whether the repository returns or throws.
        val metric = metrics.metrics.createMetricEvent(metrics.serviceName, "getCurrentPersonId")
        try {
            val start = Date().time
            try {
                val result = try {
                    personCentricRepository.getCurrentPersonId()
                } catch (e: Throwable) {
                    // The counter name comes from the thrown class's simple name, so each
                    // exception type gets its own counter, e.g. "Error.IOException" and
                    // "SuccessRate.Error.IOException".
                    val errorTitle = "Error." + e::class.java.simpleName
                    metric.addCounter("SuccessRate", 0.0)
                    metric.addCounter(errorTitle, 1.0)
                    metric.addCounter("SuccessRate.$errorTitle", 1.0)
                    // The exception is rethrown after counting, so callers see the same failure;
                    // metrics only observe it.
                    throw e
                }
                metric.addCounter("SuccessRate", 1.0)
                return result
            } finally {
                // Time is added in this finally, before the event is recorded, so failed calls are
                // timed too. It is wall-clock milliseconds from Date, so it can jump if the clock
                // changes.
                metric.addTimer("Time", Date().time - start)
            }
        } finally {
            metrics.metrics.recordMetric(metric, null)
        }
    }

    @Deprecated("This function will be deprecated soon. Reach out to Halo Identity")
    suspend fun setCurrentPersonId(personId: String) {
        val metric = metrics.metrics.createMetricEvent(metrics.serviceName, "setCurrentPersonId")
        try {
            val start = Date().time
            try {
                try {
                    personCentricRepository.setCurrentPersonId(personId)
                } catch (e: Throwable) {
                    val errorTitle = "Error." + e::class.java.simpleName
                    metric.addCounter("SuccessRate", 0.0)
                    metric.addCounter(errorTitle, 1.0)
                    metric.addCounter("SuccessRate.$errorTitle", 1.0)
                    throw e
                }
                metric.addCounter("SuccessRate", 1.0)
            } finally {
                metric.addTimer("Time", Date().time - start)
            }
        } finally {
            metrics.metrics.recordMetric(metric, null)
        }
    }


    /**
     * Same metric pattern as getCurrentPersonId; null from the repository still counts as success.
     */
    suspend fun getCurrentDirectedPersonId(): String? {
        // Set MetricEvent for External Metric
        val metric =
            metrics.metrics.createMetricEvent(metrics.serviceName, "getCurrentDirectedPersonId")
        try {
            // Capture the start time
            val start = Date().time
            try {
                val result = try {
                    personCentricRepository.getCurrentDirectedPersonId()
                } catch (e: Throwable) {
                    val errorTitle = "Error." + e::class.java.simpleName
                    metric.addCounter("SuccessRate", 0.0)
                    metric.addCounter(errorTitle, 1.0)
                    metric.addCounter("SuccessRate.$errorTitle", 1.0)
                    throw e
                }
                metric.addCounter("SuccessRate", 1.0)
                return result
            } finally {
                metric.addTimer("Time", Date().time - start)
            }
        } finally {
            metrics.metrics.recordMetric(metric, null)
        }
    }

}
