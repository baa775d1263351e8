package com.amazon.wellness.platform.auth

import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date

class Authentication(
    private val personCentricRepository: PersonCentricRepository,
    private val metrics: ServiceMetrics,
) : DsnProvider {
    suspend fun setCurrentDirectedPersonId(personId: String) {
        return measured("setCurrentDirectedPersonId") {
            personCentricRepository.setCurrentDirectedPersonId(personId)
        }
    }

    suspend fun getCurrentObfuscatedPersonId(): String {
        return measured("getCurrentObfuscatedPersonId") {
            personCentricRepository.getCurrentObfuscatedPersonId()
        }
    }

    suspend fun setCurrentObfuscatedPersonId(personId: String) {
        return measured("setCurrentObfuscatedPersonId") {
            personCentricRepository.setCurrentObfuscatedPersonId(personId)
        }
    }

    // Records success/error counters and elapsed time for the call, then publishes the event.
    private inline fun <T> measured(methodName: String, block: () -> T): T {
        val serviceMetrics = metrics.metrics
        val event = serviceMetrics.createMetricEvent(metrics.serviceName, methodName)
        try {
            val startTime = Date().time
            try {
                var error: String? = null
                try {
                    // Returning from inside the try still runs every finally, so timing and
                    // publishing happen on success too.
                    return block()
                } catch (throwable: Throwable) {
                    // Only the exception's simple class name is used, so e.g. an IOException
                    // yields counters "Error.IOException" and "SuccessRate.Error.IOException",
                    // keeping counter names bounded.
                    error = "Error." + throwable.javaClass.simpleName
                    // Rethrown unchanged; the finally blocks still record the failure and publish
                    // the event before it propagates.
                    throw throwable
                } finally {
                    if (error == null) {
                        event.addCounter("SuccessRate", 1.0)
                    } else {
                        event.addCounter("SuccessRate", 0.0)
                        event.addCounter(error, 1.0)
                        event.addCounter("SuccessRate.$error", 1.0)
                    }
                }
            } finally {
                // Elapsed wall-clock milliseconds, taken in a finally so failed calls are timed as
                // well.
                event.addTimer("Time", Date().time - startTime)
            }
        } finally {
            // Outermost finally, so the event is published even if adding a counter or timer
            // throws.
            serviceMetrics.recordMetric(event, null)
        }
    }
}
