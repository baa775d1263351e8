package com.amazon.wellness.platform.metrics

import android.os.SystemClock
import com.amazon.client.metrics.thirdparty.MetricEvent
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * [BoundServiceMetrics] wraps [ServiceMetrics] with methods bound to a
 * specific method name within the parent service, allowing
 * minimal effort completion of the metrics.
 */
class BoundServiceMetrics(
        val serviceMetrics: ServiceMetrics,
        val methodName: String
) {

    /**
     * Records an event from the service, passing the event object through
     * [body] to be completed
     *
     * @param body function for completing metric using the event passed to it
     *
     * @return the result of the [body] callback function
     */
    inline fun <T> event(body: (MetricEvent) -> T): T {
        val metrics = serviceMetrics.metrics
        val event = metrics.createMetricEvent(serviceMetrics.serviceName, methodName)

        return try {
            body(event)
        } finally {
            // Recording in finally means the event is sent even if body throws, with whatever body
            // added before it failed.
            metrics.recordMetric(event, null)
        }
    }

    /**
     * Times the [block] passed to this function, recording the time used
     * to run the code as well as the counters for failure reason.
     *
     * @param block function to run and record the duration and failure metrics for
     *
     * @return the result of the [block] callback function
     */
    inline fun <T> decorate(block: (event: MetricEvent) -> T): T {
        val metrics = serviceMetrics.metrics
        val event = metrics.createMetricEvent(serviceMetrics.serviceName, methodName)

        try {
            // Wall-clock milliseconds can jump if the system clock changes, so this duration can
            // be skewed or negative; preciselyDecorate uses a monotonic clock instead.
            val startTime = Date().time
            try {
                var simpleErrorName: String? = null
                try {
                    return block(event)
                } catch (error: Throwable) {
                    // The counter name is built from the thrown class's simple name, so an
                    // IllegalStateException yields "Error.IllegalStateException". The throwable is
                    // rethrown unchanged after this.
                    simpleErrorName = "Error.${error::class.java.simpleName}"
                    throw error
                } finally {
                    // A null name here means block returned normally, so SuccessRate is 1.0; any
                    // throwable, including Errors, records 0.0 plus two per-type counters.
                    if (simpleErrorName == null) {
                        event.addCounter("SuccessRate", 1.0)
                    } else {
                        event.addCounter("SuccessRate", 0.0)
                        event.addCounter(simpleErrorName, 1.0)
                        event.addCounter("SuccessRate.$simpleErrorName", 1.0)
                    }
                }
            } finally {
                // The timer is added in an outer finally so the duration is recorded on both
                // success and failure, after the success counters.
                event.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            // The outermost finally records the event even when block throws, so each call records
            // exactly one event.
            metrics.recordMetric(event, null)
        }
    }

    /**
     * Times the [block] passed to this function, recording the time used
     * to run the code as well as the counters for failure reason.
     *
     * The duration is measured with [SystemClock.elapsedRealtimeNanos]
     * and recorded in milliseconds.
     *
     * @param block function to run and record the duration and failure metrics for
     *
     * @return the result of the [block] callback function
     */
    inline fun <T> preciselyDecorate(block: (event: MetricEvent) -> T): T {
        val metrics = serviceMetrics.metrics
        val event = metrics.createMetricEvent(serviceMetrics.serviceName, methodName)

        try {
            val unit = TimeUnit.NANOSECONDS
            val startTime = SystemClock.elapsedRealtimeNanos()
            try {
                var simpleErrorName: String? = null
                try {
                    return block(event)
                } catch (error: Throwable) {
                    simpleErrorName = "Error.${error::class.java.simpleName}"
                    throw error
                } finally {
                    if (simpleErrorName == null) {
                        event.addCounter("SuccessRate", 1.0)
                    } else {
                        event.addCounter("SuccessRate", 0.0)
                        event.addCounter(simpleErrorName, 1.0)
                        event.addCounter("SuccessRate.$simpleErrorName", 1.0)
                    }
                }
            } finally {
                // Dividing by the number of nanoseconds in one millisecond (1,000,000) records the
                // timer in milliseconds, keeping the fraction; 2,500,000 ns becomes 2.5.
                event.addTimer("Time", (SystemClock.elapsedRealtimeNanos() - startTime).toDouble() /
                        unit.convert(1L, TimeUnit.MILLISECONDS))
            }
        } finally {
            metrics.recordMetric(event, null)
        }
    }
}
