/*
 * Enumerates metric kinds, each paired with its lowercase serialized string.
 */
package com.amazon.wellness.connectivity.telemetry

enum class MetricType(val serializedValue: String) {
    COUNTER("counter"),
    TIMER("timer"),
    BOOLEAN("boolean"),
    UNRECOGNIZED("unrecognized")
}
