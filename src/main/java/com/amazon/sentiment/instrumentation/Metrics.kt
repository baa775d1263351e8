/*
 * Builds metric events, fills them with counters or timers under names derived from the enum
 * constants, and records each one twice. Every data point goes to CloudWatch as an EMF metric, and
 * the whole event goes to the platform metrics service, or to the factory when that service is
 * unset. init must run before any event with data points is recorded, because it sets the lateinit
 * context and CloudWatch logger that recordEmfMetric reads. Timers started with startTimer stay in
 * timerMap until stopTimer records them or clearTimer drops them, while the other APIs create,
 * fill and record their event in one call.
 */
package com.amazon.sentiment.instrumentation

import android.app.Application
import android.content.Context

import com.amazon.client.metrics.thirdparty.DataPointType
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.amazon.client.metrics.thirdparty.NullMetricsFactory
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.createMetrics

import java.util.Date
import java.util.LinkedHashMap

object Metrics {
    private lateinit var context: Context
    private lateinit var cloudWatchMetricsLogger: BaseCloudWatchMetricsLogger

    fun init(application: Application) {
        context = application.applicationContext
        platformMetrics = createMetrics(application)

        // Store builds get CloudWatchMetricsNoOpLogger, and other builds get a logger created from
        // the app context; platformMetrics is set the same way for both.
        cloudWatchMetricsLogger = if (BuildInfo.current().isStoreBuild) {
            CloudWatchMetricsNoOpLogger()
        } else {
            CloudWatchMetricsLogger.create(context)
        }
    }

    /**
     * Data class, so two keys are equal when method, name and postfix all match; a null postfix
     * and a postfix string are different keys, so one timer name can run several times at once
     * under different postfixes.
     */
    private data class TimerKey(val method: MetricMethod, val name: MetricTimerName, val postfix: String?)

    /**
     * Null until init runs; while null, createEvent and recordEvent use factory instead.
     */
    private var platformMetrics: com.amazon.wellness.platform.metrics.Metrics? = null
    /**
     * Not reassigned in this object, so the fallback path always goes through a
     * NullMetricsFactory.
     */
    private var factory: MetricsFactory = NullMetricsFactory()
    /**
     * Holds each started timer event that is not yet stopped or cleared. Calling startTimer again
     * with an equal key replaces the earlier event, which is then never recorded.
     */
    private val timerMap = LinkedHashMap< TimerKey, MetricEvent>()

    /**
     * Publishes every data point of the event as an EMF metric to CloudWatch, keyed by the user guid.
     * Timer data points are published in milliseconds, all other data points as counts.
     */
    private fun recordEmfMetric(event: MetricEvent) {
        for (dataPoint in event.getAsDataPoints()) {
            // Only timer (TI) data points become milliseconds; counters and any other type are
            // sent as counts, including the 0.0/1.0 failure counters and error rates.
            val unit = when (dataPoint.type) {
                DataPointType.TI -> EmfMetricUnit.Milliseconds
                DataPointType.CT -> EmfMetricUnit.Count
                else -> EmfMetricUnit.Count
            }

            val userGuid = AndroidEmfMetric.getUserGuid(context)

            // The metric name is the event source and data point name joined by a dot. The
            // timestamp is the moment of publishing, not of measurement.
            val metric = AndroidEmfMetric(
                event.program,
                "${event.source}.${dataPoint.name}",
                unit,
                dataPoint.value.toDouble(),
                Date(System.currentTimeMillis()),
                userGuid
            )
            cloudWatchMetricsLogger.publishMetric(metric, userGuid)
        }
    }

    fun createEvent(methodName: String): MetricEvent {
        val instance = platformMetrics
        val event: MetricEvent? = instance?.createMetricEvent("com.amazon.wellness", methodName)
        // Falls back to the factory when platformMetrics is unset or returns no event; the program
        // string is the same on both paths.
        return event ?: factory.createMetricEvent("com.amazon.wellness", methodName)
    }

    fun createEvent(methodName: MetricMethod): MetricEvent {
        return createEvent(methodName.methodName)
    }

    fun recordEvent(event: MetricEvent) {
        // CloudWatch gets the event first, then exactly one of the platform service or the
        // factory.
        recordEmfMetric(event)
        val platformMetrics = platformMetrics
        if (platformMetrics != null) {
            platformMetrics.recordMetric(event)
        } else {
            factory.record(event)
        }
    }

    // Counter record API
    fun recordCounter(method: MetricMethod,
                      name: MetricCounterName,
                      value: Double = 1.0) {
        val event = createEvent(method)
        // A counter name "foo" is recorded as "foo_count"; with recordCounterWithPostfix and
        // postfix "bar" it becomes "foo_bar_count". The String overload below adds no suffix.
        event.addCounter(name.metricName + "_count", value)
        recordEvent(event)
    }

    fun recordCounter(method: String,
                      name: String,
                      value: Double) {
        val event = createEvent(method)
        event.addCounter(name, value)
        recordEvent(event)
    }

    fun recordCounterWithPostfix(method: MetricMethod,
                                 name: MetricCounterName,
                                 postfix: String,
                                 value: Double = 1.0) {
        val event = createEvent(method)
        event.addCounter(name.metricName + "_" + postfix + "_count", value)
        recordEvent(event)
    }

    // MetricEvent timer API
    fun startTimer(method: MetricMethod,
                   name: MetricTimerName,
                   postfix: String? = null) {
        val event = createEvent(method)
        // The event is stored under the same key that stopTimer and clearTimer rebuild from their
        // arguments, so they must be called with the same method, name and postfix.
        timerMap.put(TimerKey(method, name, postfix), event)
        if (postfix != null) {
            event.startTimer("${name.metricName}_${postfix}_timer")
        } else {
            event.startTimer("${name.metricName}_timer")
        }
    }

    // MetricEvent timer API
    fun stopTimer(method: MetricMethod,
                  name: MetricTimerName,
                  postfix: String? = null) {
        val timerKey = TimerKey(method, name, postfix)
        val event = timerMap.get(timerKey)
        if (event != null) {
            if (postfix != null) {
                event.stopTimer("${name.metricName}_${postfix}_timer")
            } else {
                event.stopTimer("${name.metricName}_timer")
            }
            // The event is recorded before it leaves the map; since it was just found, the remove
            // below returns it and the method returns without the error metric.
            recordEvent(event)
            if (timerMap.remove(timerKey) != null) {
                return
            }
        }
        // Record error metric for invalid timer name
        recordMetricError(MetricErrorName.METRIC_INVALID_TIMER_NAME)
    }

    // MetricEvent timer API that clears values for future measurements instead of recording
    fun clearTimer(method: MetricMethod,
                  name: MetricTimerName,
                  postfix: String? = null) {
        val timerKey = TimerKey(method, name, postfix)
        val event = timerMap.get(timerKey)
        if (event != null) {
            if (postfix != null) {
                event.stopTimer("${name.metricName}_${postfix}_timer")
            } else {
                event.stopTimer("${name.metricName}_timer")
            }
            // Unlike stopTimer, nothing is recorded here, and a key with no running timer is
            // ignored without an error metric.
            timerMap.remove(timerKey)
        }
    }

    // MetricEvent timer API
    fun recordTimer(method: MetricMethod,
                    name: MetricTimerName,
                    durationMillis: Double) {
        val event = createEvent(method)
        // Records a duration measured elsewhere, so it needs no timerMap entry; the name gets the
        // same "_timer" suffix that startTimer uses.
        event.addTimer(name.metricName + "_timer", durationMillis)
        recordEvent(event)
    }

    fun recordTimer(method: String,
                    name: String,
                    durationMillis: Double) {
        val event = createEvent(method)
        event.addTimer(name, durationMillis)
        recordEvent(event)
    }

    fun recordTimerWithPostfix(method: MetricMethod,
                               name: MetricTimerName,
                               postfix: String,
                               durationMillis: Double) {
        val event = createEvent(method)
        event.addTimer(name.metricName + "_" + postfix + "_timer", durationMillis)
        recordEvent(event)
    }

    /**
     * Runs [block] and records how long it took as a timer of [method], with [postfix] in its name
     * when given, returning what the block returns.
     */
    inline fun <T> record(method: MetricMethod,
                          name: MetricTimerName,
                          postfix: String?,
                          block: () -> T): T {
        // Measures wall-clock time, so a system clock change while block runs shifts the duration.
        // If block throws, the exception passes through and no timer is recorded.
        val startMillis = System.currentTimeMillis()
        val result = block()
        val durationMillis = (System.currentTimeMillis() - startMillis).toDouble()
        if (postfix == null) {
            recordTimer(method, name, durationMillis)
        } else {
            recordTimerWithPostfix(method, name, postfix, durationMillis)
        }
        return result
    }

    // MetricEvent failure API
    private fun recordFailureValue(method: MetricMethod,
                                   name: MetricFailureName,
                                   value: Double) {
        val event = createEvent(method)
        // Success and failure write the same counter with 0.0 or 1.0, so its average is the
        // failure rate: three successes and one failure average 0.25.
        event.addCounter(name.metricName + "_failure", value)
        recordEvent(event)
    }

    private fun recordFailureValueWithPostfix(method: MetricMethod,
                                              name: MetricFailureName,
                                              postfix: String,
                                              value: Double) {
        val event = createEvent(method)
        event.addCounter(name.metricName + "_" + postfix + "_failure", value)
        recordEvent(event)
    }

    fun recordSuccess(method: MetricMethod,
                      name: MetricFailureName) {
        recordFailureValue(method, name, 0.0)
    }

    fun recordSuccessWithPostfix(method: MetricMethod,
                                 name: MetricFailureName,
                                 postfix: String) {
        recordFailureValueWithPostfix(method, name, postfix,0.0)
    }

    fun recordFailure(method: MetricMethod,
                      name: MetricFailureName) {
        recordFailureValue(method, name, 1.0)
    }

    fun recordFailureWithPostfix(method: MetricMethod,
                                 name: MetricFailureName,
                                 postfix: String) {
        recordFailureValueWithPostfix(method, name, postfix,1.0)
    }

    fun recordError(method: MetricMethod,
                    name: MetricErrorName,
                    detail: String = "") {
        val event = createEvent(method)
        // The default empty detail gives "<name>_error"; a detail "x" gives "<name>_x_error". Each
        // call adds 1.0.
        if (detail == "") {
            event.addCounter(name.metricName + "_error", 1.0)
        } else {
            event.addCounter(name.metricName + "_" + detail + "_error", 1.0)
        }
        recordEvent(event)
    }

    fun recordErrorRate(method: MetricMethod,
                        name: MetricErrorName,
                        value: Double,
                        detail: String = "") {
        val event = createEvent(method)
        if (detail == "") {
            // The caller supplies the rate as value, and it is sent to CloudWatch with a Count
            // unit.
            event.addCounter(name.metricName + "_error_rate", value)
        } else {
            event.addCounter(name.metricName + "_" + detail + "_error_rate", value)
        }
        recordEvent(event)
    }

    fun recordMetricError(name: MetricErrorName) {
        // Errors about the metrics calls themselves, such as stopping an unknown timer, are filed
        // under GLOBAL with no detail.
        recordError(MetricMethod.GLOBAL, name)
    }
}
