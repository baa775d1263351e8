/*
 * Wraps a block in two nested metric events, one named for the method and one for the method plus
 * feature name, and adds success or error counters and elapsed time to each. The block gets both
 * events as a list, primary first. A thrown error is recorded on both events and rethrown, and the
 * inner event is always recorded before the outer.
 */
@file:JvmName("ConnectivityFeatureGatingServiceKt")

package com.amazon.wellness.connectivity.featureGating

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date

private const val SCOPE_PREFIX = "AxleConnectivityFeatureGatingService"

private const val LOG_TAG = "ConnectivityFeatureGatingService"

internal inline fun <T : Any> ServiceMetrics.featuredDecorate(
    methodName: String,
    feature: ConnectivityFeature,
    block: List<MetricEvent>.() -> T?
): T? {
    val primaryEvent = metrics.createMetricEvent(serviceName, methodName)
    val primaryStartTime = Date().time
    return try {
        val secondaryEvent = metrics.createMetricEvent(
            serviceName = serviceName,
            methodName = "$methodName.${feature.featureName}"
        )
        val secondaryStartTime = Date().time

        try {
            val finalItem = listOf(
                primaryEvent,
                secondaryEvent
            ).block()

            secondaryEvent.addCounter("SuccessRate", 1.0)
            finalItem
        } catch (e: Throwable) {
            secondaryEvent.recordError(e)
            throw e
        } finally {
            secondaryEvent.addTimer("Time", Date().time - secondaryStartTime)
            metrics.recordMetric(secondaryEvent)
        }.also {
            primaryEvent.addCounter("SuccessRate", 1.0)
        }
    } catch (e: Throwable) {
        primaryEvent.recordError(e)
        throw e
    } finally {
        primaryEvent.addTimer("Time", Date().time - primaryStartTime)
        metrics.recordMetric(primaryEvent)
    }
}

internal fun MetricEvent.recordError(throwable: Throwable) {
    // An IllegalStateException gives the counter Error.IllegalStateException, plus SuccessRate
    // 0.0.
    val errorName = "Error.${throwable.javaClass.simpleName}"
    addCounter("SuccessRate", 0.0)
    addCounter(errorName, 1.0)
    addCounter("SuccessRate.$errorName", 1.0)
}
