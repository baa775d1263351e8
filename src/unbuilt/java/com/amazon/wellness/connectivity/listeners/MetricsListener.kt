package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.capabilities.metrics.AccessoryMetric
import com.amazon.alexa.accessory.protocol.Metrics

/**
 * Converts the protocol MetricValue from accessory to generic AccessoryMetric.Value
 */
internal fun Metrics.MetricValue.convertToValue(): AccessoryMetric.Value? {
    // Unless MetricValue is one of the 5 known types, exit
    return when (valueCase) {
        Metrics.MetricValue.ValueCase.ABOOLEAN -> AccessoryMetric.Value(aBoolean)
        Metrics.MetricValue.ValueCase.ANINTEGER -> AccessoryMetric.Value(anInteger)
        Metrics.MetricValue.ValueCase.AFLOAT -> AccessoryMetric.Value(aFloat)
        Metrics.MetricValue.ValueCase.ADOUBLE -> AccessoryMetric.Value(aDouble)
        Metrics.MetricValue.ValueCase.ASTRING -> AccessoryMetric.Value(aString)
        else -> {
            // Any other case, including a value with no field set, yields null so callers can skip
            // the metric instead of failing.
            null
        }
    }
}

/**
 * Converts the metric value to a string
 */
internal fun AccessoryMetric.Value.convertToString(): String = when {
    // The checks run in a fixed order and the first true one wins, so a value reports only one
    // type.
    isBoolean -> getBoolean().toString()
    isInteger -> getInteger().toString()
    isFloat -> getFloat().toString()
    isDouble -> getDouble().toString()
    isString -> getString()
    else -> throw IllegalArgumentException("$this is not valid Value to convert to a string")
}
