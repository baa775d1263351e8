package com.amazon.wellness.connectivity.bulkdata

import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date

// Records the call both as a plain method metric and as a per-category metric nested inside it.
private inline fun <T> ServiceMetrics.categorizedDecorate(
    methodName: String,
    category: Int,
    block: MetricEvent.() -> T
): T {
    // The parent event measures the whole call, including the cost of creating and recording the
    // child event.
    val parentEvent = metrics.createMetricEvent(serviceName, methodName)
    try {
        val parentStartTime = Date().time
        try {
            var parentErrorMetric: String? = null
            try {
                val event = metrics.createMetricEvent(serviceName, "$methodName.$category")
                try {
                    val startTime = Date().time
                    try {
                        var errorMetric: String? = null
                        try {
                            // The catch clauses only tag the error by its class name and rethrow,
                            // so the caller still gets the original exception.
                            return block(event)
                        } catch (t: Throwable) {
                            errorMetric = "Error.${t.javaClass.simpleName}"
                            throw t
                        } finally {
                            // One failure sets SuccessRate to 0 and adds counters named after the
                            // error, e.g. "Error.IOException" and "SuccessRate.Error.IOException".
                            if (errorMetric == null) {
                                event.addCounter("SuccessRate", 1.0)
                            } else {
                                event.addCounter("SuccessRate", 0.0)
                                event.addCounter(errorMetric, 1.0)
                                event.addCounter("SuccessRate.$errorMetric", 1.0)
                            }
                        }
                    } finally {
                        event.addTimer("Time", Date().time - startTime)
                    }
                } finally {
                    // The child event is recorded before the parent's counters are finalised, and
                    // it is recorded even if block throws.
                    metrics.recordMetric(event, null)
                }
            } catch (t: Throwable) {
                parentErrorMetric = "Error.${t.javaClass.simpleName}"
                throw t
            } finally {
                if (parentErrorMetric == null) {
                    parentEvent.addCounter("SuccessRate", 1.0)
                } else {
                    parentEvent.addCounter("SuccessRate", 0.0)
                    parentEvent.addCounter(parentErrorMetric, 1.0)
                    parentEvent.addCounter("SuccessRate.$parentErrorMetric", 1.0)
                }
            }
        } finally {
            parentEvent.addTimer("Time", Date().time - parentStartTime)
        }
    } finally {
        metrics.recordMetric(parentEvent, null)
    }
}

private inline fun <T> ServiceMetrics.categorizedEvent(
    methodName: String,
    category: Int,
    block: List<MetricEvent>.() -> T
): T {
    // Both events receive every counter; index 0 is the plain method, index 1 is the per-category
    // one, such as "send.3".
    val events = listOf(
            metrics.createMetricEvent(serviceName, methodName),
            metrics.createMetricEvent(serviceName, "$methodName.$category")
        )
    return try {
        events.block()
    } finally {
        events.forEach {
            metrics.recordMetric(it)
        }
    }
}

private fun List<MetricEvent>.addCounter(metricName: String, value: Double) {
    forEach {
        it.addCounter(
                metricName,
                value
            )
    }
}

private fun List<MetricEvent>.addSuccessMetric(
    isSuccess: Boolean = true,
    errorCode: ErrorCode? = null
) {
    addCounter("successResponse", if (isSuccess) 1.0 else 0.0)

    // Every ErrorCode gets a counter, set to 1 only for the matching code, so each error code's
    // rate shows as a mean; a null errorCode zeroes them all.
    ErrorCode.values().forEach { code ->
            addCounter("errorCode.$code", if (errorCode == code) 1.0 else 0.0)
        }
}
