package com.amazon.wellness.platform.auth

import android.content.Context
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date

class Authentication(
    private val context: Context,
    private val personCentricRepository: PersonCentricRepository,
    private val metrics: ServiceMetrics
) : DsnProvider {
    suspend fun getAccessToken(options: AccessTokenOptions): String {
        val metricsRecorder = metrics.metrics
        val metricEvent = metricsRecorder.createMetricEvent(metrics.serviceName, "getAccessToken")
        // Wall-clock start used for the Time timer in both outcomes.
        val startTimeMillis = Date().time

        // Despite its name, a null result records success; any other value records a zero success
        // rate plus two counters keyed by that value.
        fun addFailureMetrics(interactionResult: String?) {
            when (interactionResult) {
                null -> {
                    metricEvent.addCounter("SuccessRate", 1.0)
                }
                else -> {
                    metricEvent.addCounter("SuccessRate", 0.0)
                    metricEvent.addCounter(interactionResult, 1.0)
                    metricEvent.addCounter("SuccessRate.$interactionResult", 1.0)
                }
            }
        }

        try {
            // Prefer the directed person id and fall back to the current person id.
            val personId = personCentricRepository.getCurrentDirectedPersonId()
                ?: personCentricRepository.getCurrentPersonId()
            // Time and metric are recorded only after the token is obtained, so a failure here
            // skips the success path.
            val token = getAccessTokenForPerson(personId, "", context, options)
            addFailureMetrics(null)
            metricEvent.addTimer("Time", Date().time - startTimeMillis)
            metricsRecorder.recordMetric(metricEvent, null)
            return token
        } catch (e: Throwable) {
            // Every Throwable, including coroutine cancellation, is counted as a failure under its
            // class simple name and then rethrown unchanged, so callers still see the original
            // exception.
            addFailureMetrics("Error.${e::class.java.simpleName}")
            metricEvent.addTimer("Time", Date().time - startTimeMillis)
            metricsRecorder.recordMetric(metricEvent, null)
            throw e
        }
    }

}
