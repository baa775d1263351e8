/*
 * Turns timer and counter values reported by the native workflow into platform metric events. Each
 * value gets its own event, named after the metric method's name with a '.workflow' suffix.
 */
package com.amazon.sentiment

import android.content.Context

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

class WorkflowMetrics(context: Context, private val metricMethod: MetricMethod) {
    /**
     * One timing sample from the native side; only its name and duration are copied into the
     * metric event.
     */
    @InvokedFromRust
    data class MetricsTimer (val name: String, val duration: Long, private val systime: String)

    @InvokedFromRust
    data class MetricsCounter (val name: String, val value: Double, private val systime: String)

    /**
     * Called from Rust for recording metrics while executing a workflow step.
     * These metric events will have the name of the metric method + '.workflow'.
     */
    @InvokedFromRust
    fun recordMetrics(counters: Array<MetricsCounter>, timers: Array<MetricsTimer>, startTime: Long) {
        /**
         * Timers are collected before counters, so their events are recorded first. Two timers and
         * one counter give three events; empty arrays record nothing.
         */
        val metricEvents = mutableListOf<MetricEvent>()
        metricEvents.addAll(timers.map {
            val timerEvent = Metrics.createEvent("${metricMethod.methodName}.workflow")
            timerEvent.addTimer(it.name, it.duration)
            timerEvent
        })
        metricEvents.addAll(counters.map {
            val counterEvent = Metrics.createEvent("${metricMethod.methodName}.workflow")
            counterEvent.addCounter(it.name, it.value)
            counterEvent
        })
        metricEvents.forEach {
            Metrics.recordEvent(it)
        }
    }
}
