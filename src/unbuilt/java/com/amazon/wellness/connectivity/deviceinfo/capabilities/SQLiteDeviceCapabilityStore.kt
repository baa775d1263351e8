package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent

/**
 * Adds the same counter and value to every event in the list; an empty list adds nothing.
 */
internal fun List<MetricEvent>.addCounter(metricName: String?, value: Double) =
    forEach {
        it.addCounter(metricName, value)
    }
